/*
 * Throws IllegalStateException with the given message and never returns normally.
 */
package unnamed;

public final class Requirements {
    public static void fail(String s) {
         throw new IllegalStateException(s);
    }
}
