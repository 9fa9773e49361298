/*
 * Converts between exceptions and Result.Failure values. wrapFailure boxes a Throwable, and
 * throwOnFailure rethrows the boxed one unchecked.
 */
package unnamed;

public abstract class ResultUtils {
    public static final void throwOnFailure(Object obj) {
        if (obj instanceof Result.Failure) {
            // sneakyThrow never returns normally, so the outer throw only marks that this path
            // ends here.
            throw sneakyThrow(((Result.Failure) obj).exception);
        }
    }

    public static final Object wrapFailure(Throwable exception) {
        return new Result.Failure(exception);
    }

    // Throws any Throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
