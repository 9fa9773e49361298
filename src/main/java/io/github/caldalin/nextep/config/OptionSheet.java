package io.github.caldalin.nextep.config;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import unnamed.Action;
import unnamed.HostActivity;
import unnamed.ThemeColors;
import unnamed.ThemeContexts;

/**
 * A sheet at the bottom of the screen with a title, an optional subtitle, the caller's content and,
 * when onConfirm is given, a confirm button. A tall sheet takes most of the screen height.
 */
public final class OptionSheet {
    public static final Companion Companion = new Companion();

    public final HostActivity activity;
    public final Dialog dialog;
    public final LinearLayout content;
    public final Button confirmButton;

    public OptionSheet(HostActivity activity, String title, String subtitle, boolean tall, Action onConfirm) {
        this.activity = activity;
        SettingsRows rows = SettingsRows.INSTANCE;
        this.dialog = new Dialog(ThemeContexts.themed$default(ThemeContexts.INSTANCE, activity, false, 2, null));
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, rows.dp(activity, 16), 0, rows.dp(activity, 16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.INSTANCE.getPanelColor(activity));
        float radius = rows.dp(activity, 24);
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        root.setBackground(background);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(ThemeColors.INSTANCE.getTextColorPrimary(activity));
        titleView.setPadding(rows.dp(activity, 16), 0, rows.dp(activity, 16), rows.dp(activity, 8));
        root.addView(titleView, rows.createFullWidthParams());
        if (subtitle != null) {
            root.addView(rows.createSubtitleText(activity, subtitle), rows.createFullWidthParams());
        }
        this.content = new LinearLayout(activity);
        this.content.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(this.content);
        int height = tall ? (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.75f) : ViewGroup.LayoutParams.WRAP_CONTENT;
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tall ? 0 : height, tall ? 1.0f : 0.0f));
        if (onConfirm != null) {
            this.confirmButton = new Button(activity);
            this.confirmButton.setText(android.R.string.ok);
            this.confirmButton.setOnClickListener(view -> onConfirm.invoke());
            LinearLayout.LayoutParams params = rows.createFullWidthParams();
            params.setMargins(rows.dp(activity, 16), rows.dp(activity, 8), rows.dp(activity, 16), 0);
            root.addView(this.confirmButton, params);
        } else {
            this.confirmButton = null;
        }
        this.dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tall ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = this.dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Bits 4, 8 and 16 of mask give no subtitle, a normal height and no confirm button. */
    public OptionSheet(HostActivity activity, String title, String subtitle, boolean tall, Action onConfirm, int mask, Object marker) {
        this(activity, title, (mask & 4) != 0 ? null : subtitle, (mask & 8) != 0 ? false : tall, (mask & 16) != 0 ? null : onConfirm);
    }

    public final LinearLayout contentLayout() {
        return this.content;
    }

    public final OptionSheet show() {
        this.dialog.show();
        return this;
    }

    public final void dismiss() {
        this.dialog.dismiss();
    }

    public final void setConfirmEnabled(boolean enabled) {
        if (this.confirmButton != null) {
            this.confirmButton.setEnabled(enabled);
        }
    }

    public static final class Companion {
        /** A pill (a circle when square) filled with color. */
        public final Drawable rounded(int color) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(10000.0f);
            return drawable;
        }
    }
}
