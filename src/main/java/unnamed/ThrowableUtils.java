/*
 * Records second as suppressed by first through PlatformSupport. Null arguments are rejected, and
 * the call is skipped when both are the same object.
 */
package unnamed;

public abstract class ThrowableUtils {
    public static void addSuppressedSafe(Throwable first, Throwable second) {
        first.getClass();
        second.getClass();
        if (first != second) {
            PlatformSupport.INSTANCE.addSuppressed(first, second);
        }
    }
}
