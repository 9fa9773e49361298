/*
 * Declares three mutable static int identifiers and has no behavior of its own.
 */
package unnamed;

public abstract class AttrIds {
    public static int attr041e = 2130969374;
    public static int attr0341 = 2130969153;
    public static int attr012c = 2130968620;
}
