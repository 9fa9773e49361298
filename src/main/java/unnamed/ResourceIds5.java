/*
 * Holds four drawable resource identifiers as mutable static ints.
 */
package unnamed;

public abstract class ResourceIds5 {
    public static int drawableRes1 = 2131230865;

    public static int drawableRes2 = 2131230855;

    public static int drawableRes3 = 2131230875;

    public static int drawableRes4 = 2131230854;
}
