/*
 * Holds one mutable static int resource id that any code may read or reassign.
 */
package unnamed;

public abstract class ResourceIds8 {
    public static int resId = 2131821659;
}
