/*
 * Builds one selectable tile view in code: a FrameLayout holding a vertical column with a
 * LineIndicatorView, a title, a subtitle and an optional badge, plus a small marker pinned to its
 * top-end corner. Clicking the tile reports its index to the ItemListener. updateColors restyles
 * the background, text, line color, marker and accessibility text from the selected flag, and
 * setSelected calls it only when that flag actually changes.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.caldalin.nextep.config.SettingsRows;

public final class ItemView {
    public static final Companion Companion = new Companion(null);
    public final HostActivity context;
    public final int index;
    public final TextView badgeView;
    public final LineIndicatorView lineView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final View selectionOverlay;
    public final FrameLayout container;
    public boolean selected;
    public boolean enabled;

    public ItemView(HostActivity context, int index, ItemListener listener) {
        this.context = context;
        this.index = index;
        // The badge exists only when ThreadCountLimits.isAboveFour accepts the index; otherwise it
        // stays null and is never added to the layout.
        this.badgeView = ThreadCountLimits.isAboveFour(index) ? SettingsRows.INSTANCE.createBadge(context) : null;
        this.lineView = new LineIndicatorView(context, index);
        TextView textView = new TextView(context);
        textView.setText(context.getString(TileNames.INSTANCE.labelRes(index)));
        textView.setTextSize(12.0f);
        // Gravity 17 is CENTER.
        textView.setGravity(17);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ThemeColors.INSTANCE.getDividerColor(context));
        // Title and subtitle are hidden from accessibility (2 is NO); the container's content
        // description, set in updateColors, carries the label instead.
        textView.setImportantForAccessibility(2);
        this.titleView = textView;
        TextView textView2 = new TextView(context);
        // Only index 4 gets subtitle text; the others keep an empty line, which setMinLines(1)
        // still reserves so the tiles line up.
        textView2.setText(index == 4 ? context.getString(StringRes.pausedLabel) : "");
        textView2.setTextSize(11.0f);
        textView2.setGravity(17);
        textView2.setMinLines(1);
        textView2.setMaxLines(1);
        textView2.setTextColor(ThemeColors.INSTANCE.getIconColor(context));
        textView2.setImportantForAccessibility(2);
        this.subtitleView = textView2;
        View view = new View(context);
        Drawable[] drawableArr = new Drawable[2];
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The marker is an oval (shape 1) in the selected color, under a white square inset 3dp on
        // every side.
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(ThemeColors.INSTANCE.getSelectedColor(context));
        drawableArr[0] = gradientDrawable;
        drawableArr[1] = new android.graphics.drawable.ColorDrawable(-1);
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        int iDp = dp(3);
        layerDrawable.setLayerInset(1, iDp, iDp, iDp, iDp);
        view.setBackground(layerDrawable);
        // Hidden (GONE) until the tile is selected.
        view.setVisibility(8);
        view.setImportantForAccessibility(2);
        this.selectionOverlay = view;
        FrameLayout frameLayout = new FrameLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        // Gravity 49 is TOP combined with CENTER_HORIZONTAL.
        linearLayout.setGravity(49);
        linearLayout.setPadding(dp(4), dp(10), dp(4), dp(8));
        // The line indicator fills the width at a fixed 40dp height.
        linearLayout.addView(this.lineView, new LinearLayout.LayoutParams(-1, dp(40)));
        LinearLayout.LayoutParams layoutParamsCreateFullWidthParams = SettingsRows.INSTANCE.createFullWidthParams();
        layoutParamsCreateFullWidthParams.topMargin = dp(7);
        linearLayout.addView(this.titleView, layoutParamsCreateFullWidthParams);
        LinearLayout.LayoutParams layoutParamsCreateFullWidthParams2 = SettingsRows.INSTANCE.createFullWidthParams();
        layoutParamsCreateFullWidthParams2.topMargin = dp(7);
        linearLayout.addView(this.subtitleView, layoutParamsCreateFullWidthParams2);
        TextView textView3 = this.badgeView;
        if (textView3 != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
            layoutParams.topMargin = dp(4);
            linearLayout.addView(textView3, layoutParams);
        }
        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        // The 16dp marker is pinned by gravity 8388661, TOP with END, 6dp from the top and end
        // edges.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(dp(16), dp(16), 8388661);
        layoutParams2.topMargin = dp(6);
        layoutParams2.setMarginEnd(dp(6));
        frameLayout.addView(this.selectionOverlay, layoutParams2);
        frameLayout.setClickable(true);
        frameLayout.setFocusable(true);
        // Clicks go through onItemClick, which passes only the index on to the listener.
        frameLayout.setOnClickListener(view2 -> onItemClick(listener, this, view2));
        this.container = frameLayout;
        this.enabled = true;
        // Applies the unselected styling once, so the tile draws correctly before any setSelected
        // call.
        updateColors();
    }

    public static void onItemClick(ItemListener itemListener, ItemView itemView, View view) {
        itemListener.onItemChosen(itemView.index);
    }

    public final TextView getBadgeView() { return badgeView; }

    /**
     * Converts dp to pixels through SettingsRows using this tile's context.
     */
    public final int dp(int i) {
        return SettingsRows.INSTANCE.dp(context, i);
    }

    public final void updateColors() {
        int iResolveAccent = ThemeColors.INSTANCE.getSelectedColor(context);
        FrameLayout frameLayout = this.container;
        // A new 12dp rounded background is built on each call; when selected, its fill keeps the
        // accent's RGB and replaces the alpha with 0x1A, e.g. 0xFF2196F3 becomes 0x1A2196F3.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dp(12));
        // Selected items get a translucent tint of the accent color
        gradientDrawable.setColor(this.selected ? (iResolveAccent & 0xffffff) | 436207616 : ThemeColors.INSTANCE.getTextColorHint(context));
        if (this.selected) {
            // The stroke width is 1.5dp truncated to whole pixels with a minimum of 1, e.g.
            // density 2.75 gives 4.125 and so 4.
            gradientDrawable.setStroke(MathUtils.max((int) (context.getResources().getDisplayMetrics().density * 1.5f), 1), iResolveAccent);
        }
        frameLayout.setBackground(gradientDrawable);
        this.titleView.setTextColor(this.selected ? iResolveAccent : ThemeColors.INSTANCE.getDividerColor(context));
        this.lineView.setLineColor(this.selected ? iResolveAccent : ThemeColors.INSTANCE.getIconColor(context));
        // 0 is VISIBLE and 8 is GONE.
        this.selectionOverlay.setVisibility(this.selected ? 0 : 8);
        this.container.setSelected(this.selected);
        String strLabel = context.getString(TileNames.INSTANCE.labelRes(this.index));
        // The announced text is the tile label, wrapped in the selectedFormat string when the tile
        // is selected.
        this.container.setContentDescription(this.selected ? context.getString(StringRes.selectedFormat, strLabel) : strLabel);
    }

    public final void setItemEnabled(boolean z) {
        this.enabled = z;
        this.container.setEnabled(z);
        // Disabled tiles stay in place but drop to 40% opacity, and setEnabled(false) stops them
        // from taking clicks.
        this.container.setAlpha(z ? 1.0f : 0.4f);
    }

    public final FrameLayout getContainer() { return container; }

    public final void setSelected(boolean z) {
        // A repeated call with the current state skips rebuilding the background.
        if (this.selected == z) {
            return;
        }
        this.selected = z;
        updateColors();
    }

    public static final class Companion {

        public Companion() {}

        public Companion(Token token) {
            this();
        }
    }
}
