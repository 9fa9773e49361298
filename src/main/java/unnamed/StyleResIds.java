/*
 * Holds ten int values named as styles, as public static fields of an abstract class; none is
 * final, so any code can reassign one and all readers see the new value.
 */
package unnamed;

public abstract class StyleResIds {
    public static int styleAppBase = 2131820831;
    public static int styleDialogAlert = 2131821092;
    public static int styleExtra = 2131821554;
    public static int styleNavDrawer = 2131821566;
    public static int styleSearchView = 2131821579;
    public static int styleSheetBottom = 2131821505;
    public static int styleSwitchCompat = 2131821361;
    public static int styleTextCaption = 2131821578;
    public static int styleTextTitle = 2131821294;
    public static int styleTooltipLight = 2131821546;
}
