/*
 * Static helpers for null-tolerant equality, three-way int comparison and throwing
 * RuntimeMessageException with Util's frames removed from the trace.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Arrays;

public abstract class Util {
    public static boolean areEqual(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        }

        return obj1.equals(obj2);
    }

    public static boolean floatEquals(@Nullable Float a, float b) {
        // A null a gives false; otherwise the Float is unboxed, so NaN never matches.
        return a != null && a == b;
    }

    public static Throwable sanitizeStackTrace(Throwable throwable) {
        return trimStackTrace(throwable, Util.class.getName());
    }

    // Drops every frame up to and including the last one that belongs to the given class.
    public static Throwable trimStackTrace(Throwable throwable, String str) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int length = stackTrace.length;
        // Stays -1 when no frame matches, so the copy starts at 0 and keeps the whole trace.
        // Example: frames Util, Util, Caller give i = 1 and leave only Caller.
        int i = -1;

        for (int i2 = 0; i2 < length; i2++) {
            if (str.equals(stackTrace[i2].getClassName())) {
                i = i2;
            }
        }

        StackTraceElement[] copyOfRange = Arrays.copyOfRange(stackTrace, i + 1, length);
        throwable.setStackTrace(copyOfRange);
        return throwable;
    }

    public static int compare(int a, int b) {
        if (a < b) {
            return -1;
        } else if (a == b) {
            return 0;
        } else {
            return 1;
        }
    }

    public static void throwRuntimeMessage(String message) {
        // The exception is built inside Util, so its top frames are Util's; trimming makes the
        // trace start at the code that called in.
        throw (RuntimeMessageException) sanitizeStackTrace(new RuntimeMessageException(message));
    }

    public static boolean doubleEquals(@Nullable Double a, @Nullable Double b) {
        if (a == null) {
            return b == null;
        }

        // Compares unboxed values, so NaN never equals NaN while 0.0 equals -0.0.
        return b != null && a.doubleValue() == b.doubleValue();
    }

    public static void throwUninitialized(String message) {
        throwRuntimeMessage("lateinit property " + message + " has not been initialized");
    }

    public static abstract class Empty {
    }
}
