/*
 * Groups integer values as public static fields of an abstract class, so nothing instantiates it
 * directly and callers read the fields by name. It holds single values plus five int arrays. None
 * of the fields is final, so any code can reassign a value or overwrite an array's elements, and
 * every reader then sees the change.
 */
package unnamed;

public abstract class AttrIds2 {
    public static int alignBaseline = 7;
    public static int alignEnd = 1;
    public static int alignSpread = 2;
    /**
     * Code that reads these arrays by position depends on the element order, so inserting or
     * removing an entry shifts every later index.
     */
    public static int colorAttrs[] = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int defaultStateNone = 0;
    public static int directionColumn = 8;
    public static int directionRow = 2;
    public static int extraAttrs[] = {2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064};
    public static int gravityStart = 1;
    public static int gravityTop = 3;
    public static int justifyCenter = 6;
    public static int justifyEnd = 3;
    public static int justifyStart = 6;
    public static int layoutDirectionLtr = 1;
    public static int layoutDirectionRtl = 9;
    public static int orientationHorizontal = 9;
    public static int orientationVertical = 3;
    public static int paddingAttrs[] = {16843173, 16844052};
    public static int scaleCenter = 7;
    public static int scaleFit = 4;
    public static int sizeTen = 10;
    public static int sizeZero = 0;
    public static int spacingDefault = 0;
    public static int spacingEight = 8;
    public static int spacingEleven = 11;
    public static int spacingFive = 5;
    public static int spacingFour = 4;
    public static int spacingNone = 0;
    public static int textAttrs[] = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969056, 2130969065, 2130969066, 2130969067, 2130969700};
    /**
     * Its first entry, 16843173, is also the first entry of paddingAttrs.
     */
    public static int transitionAttrs[] = {16843173, 16843551, 16844359, 2130968620, 2130969153};
    public static int typeFilled = 2;
    public static int typeFlat = 5;
    public static int typeOutlined = 3;
    public static int typeRaised = 1;
    public static int visibilityGone = 6;
    public static int visibilityInvisible = 4;
    public static int weightFive = 5;
    public static int weightNone = 0;
    public static int wrapNowrap = 4;
    public static int wrapReverse = 1;
    public static int wrapWrap = 2;
}
