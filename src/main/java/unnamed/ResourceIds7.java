/*
 * Holds one integer identifier, placeholderId, as a mutable public static field.
 */
package unnamed;

public abstract class ResourceIds7 {
    public static int placeholderId = 2131296428;
}
