/*
 * Static argument, state and null checks that return their input when it passes, and otherwise
 * throw or pass the message to a failure helper.
 */
package unnamed;

public abstract class Preconditions {
    public static void requireArgument(boolean z, Object obj) {
        if (!z) {
            // String.valueOf turns a null message into the text "null".
            throw new IllegalArgumentException(String.valueOf(obj));
        }
    }

    public static final int checkNonNegative(int i, String lazyMessage) {
        if (i >= 0) {
            return i;
        }
        ArgumentErrors.fail(lazyMessage);
        return 0;
    }

    public static final int requireNonNegativeInt(int i) {
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        return i;
    }

    public static final Object requireNotNullWithMessage(Object obj, Object obj2) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(obj2));
        }
        return obj;
    }

    public static final void checkState(boolean z, String lazyMessage) {
        if (z) {
            return;
        }
        Requirements.fail(lazyMessage);
    }

    public static final Object checkNotNullValue(Object obj) {
        // getClass() throws NullPointerException on null, with no message.
        obj.getClass();
        return obj;
    }
}
