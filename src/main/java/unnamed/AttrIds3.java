/*
 * Holds integer identifiers named attr1 through attr39, plus defaultStyle taken from the platform
 * attribute android.R.attr.radioButtonStyle. All are public static fields that are not final, so
 * any class can reassign them at runtime.
 */
package unnamed;

public abstract class AttrIds3 {
    /**
     * Because these fields are not final, readers see the current value at each access. Code that
     * copied a value into its own variable keeps the old number after a reassignment.
     */
    public static int attr1 = 2130969397;
    public static int attr2 = 2130968581;
    public static int attr3 = 2130969453;
    public static int attr4 = 2130968618;
    public static int attr5 = 2130968797;
    public static int attr6 = 2130968795;
    public static int attr7 = 2130968850;
    public static int attr8 = 2130968802;
    public static int attr9 = 2130968579;
    public static int attr10 = 2130968586;
    public static int attr11 = 2130968719;
    public static int attr12 = 2130968600;
    public static int attr13 = 2130968585;
    public static int attr14 = 2130969239;
    public static int attr15 = 2130969240;
    public static int attr16 = 2130969497;
    public static int attr17 = 2130968617;
    public static int attr18 = 2130968954;
    public static int attr19 = 2130969540;
    public static int attr20 = 2130968736;
    public static int attr21 = 2130968960;
    public static int attr22 = 2130969452;
    public static int attr23 = 2130968800;
    public static int attr24 = 2130969614;
    public static int attr25 = 2130968801;
    public static int attr26 = 2130968608;
    public static int attr27 = 2130968604;
    public static int attr28 = 2130968799;
    public static int attr29 = 2130968616;
    public static int attr30 = 2130968578;
    public static int attr31 = 2130969106;
    public static int attr32 = 2130969432;
    public static int attr33 = 2130968607;
    public static int attr34 = 2130969430;
    public static int attr35 = 2130968634;
    public static int attr36 = 2130969669;
    public static int attr37 = 2130968747;
    public static int attr38 = 2130969670;
    public static int attr39 = 2130968927;
    // The radio button's default style attribute; the app's themes are platform themes.
    public static int defaultStyle = android.R.attr.radioButtonStyle;
}
