package unnamed;

import java.io.Closeable;

/**
 * closeFinally under the short name the diagnostics code uses: closes the resource; when the block
 * already failed with cause, a failure to close is added to cause as suppressed.
 */
public final class xnceralju {
    private xnceralju() {
    }

    public static void sshnoyf(Closeable resource, Throwable cause) {
        kotlin.io.CloseableKt.closeFinally(resource, cause);
    }
}
