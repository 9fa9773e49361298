package unnamed;

/** Theme attribute of the colour a button's compat-padding stroke is drawn in (material colorSurface). */
public final class ThemeAttrIds {
    public static final int strokeColorAttr = R.attr.colorSurface;

    private ThemeAttrIds() {
    }
}
