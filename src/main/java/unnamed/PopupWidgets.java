/*
 * Builds the app's styled widgets in code: pill buttons, labels, labeled rows, a custom-drawn
 * switch, an anchored single-choice popup menu and a drawable of stacked chevrons. Sizes go
 * through dpToPx so they scale with screen density. Colors are read from ThemeColors when a widget
 * is built, so each widget keeps the colors of the theme that was active at that moment.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.github.caldalin.nextep.config.SettingsRows;
import io.github.caldalin.nextep.systemui.BadgeDrawable;

import java.util.List;
import java.util.Set;

public final class PopupWidgets {
    public static final PopupWidgets INSTANCE = new PopupWidgets();

    /**
     * Multiplies by the display density without rounding: 24dp at density 2.75 gives 66.0, and
     * callers cast the result to int, which truncates any fraction.
     */
    public float dpToPx(HostActivity activity, float dp) {
        return dp * activity.getResources().getDisplayMetrics().density;
    }

    /**
     * A 24dp corner radius on a 48dp minimum height makes the ends fully round at that height.
     * Setting the state-list animator to null stops presses from animating elevation.
     */
    public ActionButton createButton(HostActivity activity, String text, boolean filled) {
        ActionButton button = new ActionButton(activity);
        button.setText(text);
        button.setTextSize(15f);
        button.setAllCaps(false);
        button.setCornerRadius((int) dpToPx(activity, 24));
        button.setInsetTop(0);
        button.setInsetBottom(0);
        button.setMinHeight((int) dpToPx(activity, 48));
        button.setElevation(0);
        button.setStateListAnimator(null);
        // Filled buttons get the accent tint as background with white text, while unfilled ones
        // get the hint color as background with accent-tint text.
        button.setBackgroundTintList(ColorStateList.valueOf(filled ? ThemeColors.INSTANCE.getAccentTintColor(activity) : ThemeColors.INSTANCE.getTextColorHint(activity)));
        button.setTextColor(filled ? Color.WHITE : ThemeColors.INSTANCE.getAccentTintColor(activity));
        return button;
    }

    /**
     * Bit 16 of mask leaves skipKeys at its default, an empty set.
     */
    public static void showPopupMenu$default(PopupWidgets popups, HostActivity activity, View anchor, List items, String selectedKey, Set skipKeys, Callback listener, int mask, Object marker) {
        popups.showPopupMenu(activity, anchor, items, selectedKey, (mask & 16) != 0 ? SetFactory.emptySet() : skipKeys, listener);
    }

    /**
     * Shows a vertical list with one TextView per Pair as a focusable dropdown beside anchor,
     * reading the key from first and the label from second; both must be Strings or the casts
     * throw ClassCastException. Keys in skipKeys are drawn in the accent color and all others in
     * the divider color. The item whose key equals selectedKey gets an end check mark and the
     * selected state.
     */
    public void showPopupMenu(HostActivity activity, View anchor, List<Pair> items, String selectedKey, Set<String> skipKeys, Callback listener) {
        // One-element holder for the window: each click lambda is created before the PopupWindow
        // exists and can capture only effectively final variables, so it reads the window from
        // here when clicked.
        PopupWindow[] popupRef = new PopupWindow[1];
        LinearLayout menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setPadding(0, (int) dpToPx(activity, 6), 0, (int) dpToPx(activity, 6));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeColors.INSTANCE.getSwitchTrackColor(activity));
        bg.setCornerRadius(dpToPx(activity, 16));
        menuLayout.setBackground(bg);

        for(Pair option : items){
            String key = (String) option.getFirst();
            String label = (String) option.getSecond();
            TextView item = new TextView(activity);
            item.setText(label);
            item.setTextSize(16f);
            item.setTextColor(skipKeys.contains(key) ? ThemeColors.INSTANCE.getAccentColor(activity) : ThemeColors.INSTANCE.getDividerColor(activity));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setMinHeight((int) dpToPx(activity, 52));
            item.setMinWidth((int) dpToPx(activity, 180));
            item.setCompoundDrawablePadding((int) dpToPx(activity, 24));
            item.setPadding((int) dpToPx(activity, 20), 0, (int) dpToPx(activity, 20), 0);

            if (Checks.areEqual(key, selectedKey)) {
                BadgeDrawable checkDrawable = new BadgeDrawable(BadgeDrawable.BadgeGlyph.CHECK, ThemeColors.INSTANCE.getDividerColor(activity));
                // setCompoundDrawablesRelative uses the drawable's current bounds, so the check
                // must be sized before it is attached.
                checkDrawable.setBounds(0, 0, (int) dpToPx(activity, 20), (int) dpToPx(activity, 20));
                item.setCompoundDrawablesRelative(null, null, checkDrawable, null);
            }
            item.setSelected(Checks.areEqual(key, selectedKey));
            item.setOnClickListener(v -> dismissAndNotify(popupRef, key, selectedKey, listener, v));
            menuLayout.addView(item, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        PopupWindow popup = new PopupWindow(menuLayout, 
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            LinearLayout.LayoutParams.WRAP_CONTENT, 
            true
        );
        popup.setElevation(dpToPx(activity, 16));
        popup.setBackgroundDrawable(null);
        // Clicks can only arrive after showAsDropDown, and by then this slot is already filled.
        popupRef[0] = popup;
        // Measures the menu at its natural size so that getMeasuredWidth is known before the
        // window is shown, because the horizontal offset depends on it.
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Align the menu's end edge with the anchor's, 12dp inset, starting at the anchor's vertical middle
        int xOff = -menuLayout.getMeasuredWidth() + anchor.getWidth() - (int) dpToPx(activity, 12);
        // Example at density 2: a 200px-wide menu with a 100px-wide, 96px-tall anchor gives xOff =
        // -200 + 100 - 24 = -124 and yOff = -48.
        int yOff = -anchor.getHeight()/2;
        popupRef[0].showAsDropDown(anchor, xOff, yOff, Gravity.START | Gravity.TOP);
    }

    /**
     * Runs on an item click. It closes the menu first, then calls listener with the key only when
     * that key differs from selectedKey, so picking the current item again just closes the menu.
     */
    private static void dismissAndNotify(
            PopupWindow[] popupRef, String key, String selectedKey, Callback listener, View v) {
        PopupWindow popup = popupRef[0];
        popup.dismiss();
        if (!Checks.areEqual(key, selectedKey)) {
            listener.invoke(key);
        }
    }

    /**
     * Draws two chevrons in one color with round caps and joins: one points up above the center of
     * the bounds, and one points down below it.
     */
    public static final class UpDownArrowDrawable extends Drawable {
        public final Paint paint;
        public final int color;
        public final float strokeWidth;

        public UpDownArrowDrawable(int color, float strokeWidth) {
            this.color = color;
            this.strokeWidth = strokeWidth;
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth * 1.4f);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
            this.paint = p;
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(color);
            float cx = getBounds().exactCenterX();
            float cy = getBounds().exactCenterY();
            // With s = 4, h = 14 and d = 10. The upper chevron runs from (cx-14, cy-8) up to (cx,
            // cy-18) and back down to (cx+14, cy-8), and the lower one mirrors it between cy+8 and
            // cy+18.
            float s = strokeWidth;
            float h = s * 3.5f;
            float d = s * 2.5f;
            float arrowY = cy - s * 2f;

            float[] upArrow = {
                cx - h, arrowY, cx, arrowY - d,
                cx, arrowY - d, cx + h, arrowY
            };
            canvas.drawLines(upArrow, paint);

            float arrowYBot = cy + s * 2f;
            float[] downArrow = {
                cx - h, arrowYBot, cx, arrowYBot + d,
                cx, arrowYBot + d, cx + h, arrowYBot
            };
            canvas.drawLines(downArrow, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return (int) (strokeWidth * 14f);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (strokeWidth * 16f);
        }
    }

    /**
     * Stacks the label from createLabel above view in a vertical layout, both using full-width
     * params from SettingsRows. view must not already have a parent, or addView throws.
     */
    public View createLabeledView(HostActivity activity, String label, View view) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView tv = createLabel(activity, label);
        SettingsRows config = SettingsRows.INSTANCE;
        container.addView(tv, config.createFullWidthParams());
        container.addView(view, config.createFullWidthParams());
        return container;
    }

    public TextView createLabel(HostActivity activity, String label) {
        TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextSize(13f);
        tv.setTextColor(ThemeColors.INSTANCE.getIconColor(activity));
        tv.setPadding((int) dpToPx(activity, 16), (int) dpToPx(activity, 8), 
            (int) dpToPx(activity, 16), (int) dpToPx(activity, 8));
        return tv;
    }

    public SwitchControl createSwitch(HostActivity activity) {
        SwitchControl toggle = new SwitchControl(activity);

        // A ColorStateList uses the first row that matches, so the checked row must come first.
        // The empty row matches every state and acts as the unchecked fallback.
        int checked = android.R.attr.state_checked;
        int[][] states = { 
            {checked},
            new int[0] 
        };

        int trackW = (int) dpToPx(activity, 52);
        int trackH = (int) dpToPx(activity, 28);
        GradientDrawable track = new GradientDrawable();
        // A radius of half the height gives the 52 by 28dp track fully round ends.
        track.setCornerRadius(trackH / 2f);
        track.setSize(trackW, trackH);
        track.setColor(new ColorStateList(states, new int[]{
            ThemeColors.INSTANCE.getAccentTintColor(activity),
            ThemeColors.INSTANCE.getTrackInactiveColor(activity)
        }));
        toggle.setTrackDrawable(track);

        GradientDrawable thumbDot = new GradientDrawable();
        thumbDot.setShape(GradientDrawable.OVAL);
        thumbDot.setColor(Color.WHITE);
        int dotSize = (int) dpToPx(activity, 22);
        thumbDot.setSize(dotSize, dotSize);
        // Wrapping the dot lets it be inset: 22dp plus 3dp above and 3dp below equals the 28dp
        // track height, and 2dp on each side makes the thumb 26dp wide.
        LayerDrawable thumb = new LayerDrawable(new Drawable[] { thumbDot });
        int insetH = (int) dpToPx(activity, 2);
        int insetV = (int) dpToPx(activity, 3);
        thumb.setLayerInset(0, insetH, insetV, insetH, insetV);
        toggle.setThumbDrawable(thumb);
        toggle.setSwitchMinWidth((int) dpToPx(activity, 52));
        toggle.setSwitchPadding(0);
        toggle.setShowText(false);
        toggle.setMinimumHeight((int) dpToPx(activity, 48));
        return toggle;
    }
}
