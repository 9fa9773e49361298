package io.github.caldalin.nextep.config;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.Action;
import unnamed.CardView;
import unnamed.HostActivity;
import unnamed.StringRes;
import unnamed.ThemeColors;

/**
 * Builds the rows, cards and texts of the settings pages. The pages, dialogs and pickers all use
 * this one factory, so every screen has the same spacing and colours.
 */
public final class SettingsRows {
    public static final SettingsRows INSTANCE = new SettingsRows();

    public final int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public final LinearLayout.LayoutParams createFullWidthParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public final CardView createCard(Context context) {
        return new CardView(context);
    }

    public final View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(ThemeColors.INSTANCE.getTrackInactiveColor(context));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.max(1, dp(context, 1) / 2));
        params.setMarginStart(dp(context, 16));
        divider.setLayoutParams(params);
        return divider;
    }

    public final TextView createHeaderText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(ThemeColors.INSTANCE.getAccentColor(context));
        view.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 4));
        return view;
    }

    public final TextView createSubtitleText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        view.setTextColor(ThemeColors.INSTANCE.getIconColor(context));
        view.setPadding(dp(context, 16), dp(context, 4), dp(context, 16), dp(context, 4));
        return view;
    }

    /** A vertical column of views, each at full width with a gap below it. */
    public final LinearLayout createColumn(Context context, View[] views) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        for (View view : views) {
            if (view == null) {
                continue;
            }
            LinearLayout.LayoutParams params = createFullWidthParams();
            params.bottomMargin = dp(context, 12);
            column.addView(view, params);
        }
        return column;
    }

    public final LinearLayout createPaddedColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
        return column;
    }

    public final LinearLayout createButtonRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        return row;
    }

    /** Tells where questions about buying a key go: the feedback form of the home screen. */
    public final void addContactLinks(Context context, LinearLayout column) {
        column.addView(createSubtitleText(context, context.getString(StringRes.contactLinks)), createFullWidthParams());
    }

    /**
     * A row with a title, a subtitle below it (hidden while empty) and an optional view at the end.
     * Child 0 of the row is the text column; child 0 of that column is the title.
     */
    public final LinearLayout createRow(Context context, String title, String subtitle, View trailing) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 56));
        row.setPadding(dp(context, 16), dp(context, 10), dp(context, 16), dp(context, 10));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        titleView.setTextColor(ThemeColors.INSTANCE.getTextColorPrimary(context));
        texts.addView(titleView, createFullWidthParams());
        TextView subtitleView = new TextView(context);
        subtitleView.setText(subtitle);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        subtitleView.setTextColor(ThemeColors.INSTANCE.getIconColor(context));
        subtitleView.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
        texts.addView(subtitleView, createFullWidthParams());
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        if (trailing != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(dp(context, 12));
            row.addView(trailing, params);
        }
        return row;
    }

    /** The subtitle view of a row made by createRow. */
    public final TextView getRowText(LinearLayout row) {
        return (TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(1);
    }

    /** A tappable row with a summary and a chevron that runs the action. */
    public final View createNavigationRow(HostActivity host, String title, String summary, Action onClick) {
        TextView chevron = new TextView(host);
        chevron.setText("›");
        chevron.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        chevron.setTextColor(ThemeColors.INSTANCE.getIconColor(host));
        LinearLayout row = createRow(host, title, summary, chevron);
        row.setBackground(selectableBackground(host));
        row.setOnClickListener(view -> onClick.invoke());
        return row;
    }

    /** A row with an app icon, its label and room for a view at the end. */
    public final LinearLayout createIconRow(Context context, String label, Drawable icon, int iconDp, int gapDp, float textSp, int minHeightDp) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, minHeightDp));
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(icon);
        row.addView(iconView, new LinearLayout.LayoutParams(dp(context, iconDp), dp(context, iconDp)));
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSp);
        labelView.setTextColor(ThemeColors.INSTANCE.getTextColorPrimary(context));
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        labelParams.setMarginStart(dp(context, gapDp));
        row.addView(labelView, labelParams);
        return row;
    }

    /** Bits 16, 32 and 64 of mask give gapDp 16, textSp 16 and minHeightDp 64. */
    public static LinearLayout createIconRow$default(SettingsRows rows, Context context, String label, Drawable icon, int iconDp, int gapDp, float textSp, int minHeightDp, int mask, Object marker) {
        if ((mask & 16) != 0) {
            gapDp = 16;
        }
        if ((mask & 32) != 0) {
            textSp = 16.0f;
        }
        if ((mask & 64) != 0) {
            minHeightDp = 64;
        }
        return rows.createIconRow(context, label, icon, iconDp, gapDp, textSp, minHeightDp);
    }

    /** A small pill with the clone label, for tiles and rows of a second profile. */
    public final TextView createBadge(Context context) {
        TextView badge = new TextView(context);
        badge.setText(context.getString(StringRes.cloneBadge));
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
        badge.setTextColor(ThemeColors.INSTANCE.getAccentColor(context));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.INSTANCE.getAccentColor(context) & 0xffffff | 0x1f000000);
        background.setCornerRadius(dp(context, 4));
        badge.setBackground(background);
        badge.setPadding(dp(context, 4), 0, dp(context, 4), 0);
        return badge;
    }

    private static Drawable selectableBackground(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return value.resourceId != 0 ? context.getDrawable(value.resourceId) : null;
    }

    /** A titled section of a page; note is a line below the content. */
    public static final class SettingsSection {
        public final String title;
        public final View content;
        public final String note;
        public final View trailing;

        public SettingsSection(String title, View content, String note, View trailing) {
            this.title = title;
            this.content = content;
            this.note = note;
            this.trailing = trailing;
        }

        /** Bits 4 and 8 of mask leave note and trailing empty. */
        public SettingsSection(String title, View content, String note, View trailing, int mask, Object marker) {
            this(title, content, (mask & 4) != 0 ? null : note, (mask & 8) != 0 ? null : trailing);
        }

        public final String getTitle() {
            return this.title;
        }

        public final View getContent() {
            return this.content;
        }

        public final String getNote() {
            return this.note;
        }

        public final View getTrailing() {
            return this.trailing;
        }
    }
}
