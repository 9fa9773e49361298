/*
 * Holds one public, non-final static int identifier.
 */
package unnamed;

public abstract class ResourceIds6 {

  public static int resourceId = 0x7f0901b7;
}
