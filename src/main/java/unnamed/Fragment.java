package unnamed;

import android.os.Bundle;

/**
 * A part of an activity's interface with its own lifecycle (fragment Fragment); the code names the type, its arguments and
 * its instantiation error only.
 */
public class Fragment {
    /** The arguments the fragment was created with, or null. */
    public Bundle arguments;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * Thrown when a fragment class can't be found or created.
     */
    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg, Exception cause) {
            super(msg, cause);
        }
    }
}
