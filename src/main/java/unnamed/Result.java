package unnamed;

/**
 * Outcome of a call held as a plain value: the call's result itself on success, or a Failure
 * holding the exception. Nothing is boxed, so a result is stored and passed as an Object.
 */
public class Result {
    public static final Companion Companion = new Companion();

    Result() {
    }

    /**
     * A successful result is the value itself; a value made by ResultUtils.wrapFailure stays a
     * failure.
     */
    public static Object wrap(Object value) {
        return value;
    }

    public static boolean isFailure(Object result) {
        return result instanceof Failure;
    }

    public static boolean isSuccess(Object result) {
        return !(result instanceof Failure);
    }

    /**
     * The exception of a failed result, or null when the result is a success.
     */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    public static final class Failure implements java.io.Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Failure && Util.areEqual(this.exception, ((Failure) other).exception);
        }

        @Override
        public int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
