package unnamed;

/**
 * Theme attributes that {@link ThemeColors} reads its colours from. Its callers draw text in the
 * divider colour and fill search fields, buttons and tiles with the textColorHint colour.
 */
public final class ThemeAttrs {
    public static final int divider = android.R.attr.textColorPrimary;
    public static final int switchTrack = android.R.attr.colorControlNormal;
    public static final int accentTint = android.R.attr.colorControlActivated;
    public static final int textColorHint = android.R.attr.colorControlHighlight;
    public static final int textColorPrimary = android.R.attr.textColorPrimary;
    public static final int icon = android.R.attr.textColorSecondary;

    private ThemeAttrs() {
    }
}
