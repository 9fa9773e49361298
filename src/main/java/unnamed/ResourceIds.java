/*
 * Holds a mutable static resource id, which starts as R.id.titleText.
 */
package unnamed;

public abstract class ResourceIds {
    public static int resourceId = R.id.titleText;
}
