/*
 * Resolves the app's colors against the current theme through ColorResolver, giving each lookup a
 * default value. Several colors are instead fixed light and dark pairs chosen from the night-mode
 * bits of the configuration, and a few colors reuse others.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

public final class ThemeColors {
    public static final ThemeColors INSTANCE = new ThemeColors();

    public int getAccentColor(Context ctx) {
        return ColorResolver.resolve(ctx, AccentAttrs.accent, 0xffe53935);
    }

    public int getBackgroundColor(Context ctx) {
        return ColorResolver.resolve(ctx, android.R.attr.colorBackground, 0x00000000);
    }

    public boolean isDarkTheme(Context ctx) {
        // Masks uiMode down to its night bits. Only an explicit night setting counts as dark, so
        // UI_MODE_NIGHT_UNDEFINED reads as light.
        return (ctx.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public int getDividerColor(Context ctx) {
        return ColorResolver.resolve(ctx, ThemeAttrs.divider, 0x00000000);
    }

    public int getSwitchTrackColor(Context ctx) {
        return ColorResolver.resolve(ctx, ThemeAttrs.switchTrack, 0x00000000);
    }

    public int getAccentTintColor(Context ctx) {
        return ColorResolver.resolve(ctx, ThemeAttrs.accentTint, 0x00000000);
    }

    public int getTrackInactiveColor(Context ctx) {
        return isDarkTheme(ctx) ? 0xff48484c : 0xffd8d9dc;
    }

    public int getTextColorHint(Context ctx) {
        return ColorResolver.resolve(ctx, ThemeAttrs.textColorHint, 0x00000000);
    }

    public int getTextColorPrimary(Context ctx) {
        return ColorResolver.resolve(ctx, ThemeAttrs.textColorPrimary, 0x00000000);
    }

    public int getPanelColor(Context ctx) {
        return isDarkTheme(ctx) ? 0xff2c2c2e : 0xffe4e5e7;
    }

    public int getIconColor(Context ctx) {
        return ColorResolver.resolve(ctx, ThemeAttrs.icon, 0x00000000);
    }

    public int getTextColor(Context ctx) {
        // The primary text color is resolved as the default even when textColor itself resolves.
        return ColorResolver.resolve(ctx, android.R.attr.textColor, getTextColorPrimary(ctx));
    }

    /** Background of cards on the settings pages. */
    public int getCardColor(Context ctx) {
        return isDarkTheme(ctx) ? 0xff1c1c1e : 0xffffffff;
    }

    /** Highlighted text, such as the matched part of a search result. */
    public int getHighlightColor(Context ctx) {
        return getAccentColor(ctx);
    }

    public int getProgressColor(Context ctx) {
        return getAccentTintColor(ctx);
    }

    /** Background of a selected tile. */
    public int getSelectedColor(Context ctx) {
        // Keeps the tint's RGB and forces alpha to 0x33, about 20 percent; for example, 0xff336699
        // becomes 0x33336699.
        return (getAccentTintColor(ctx) & 0x00ffffff) | 0x33000000;
    }
}
