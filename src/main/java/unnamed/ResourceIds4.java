/*
 * Holds two mutable static int attribute resource identifiers.
 */
package unnamed;

public abstract class ResourceIds4 {
    public static int attrIdFirst = 2130772013;
    public static int attrIdSecond = 2130772012;
}
