package unnamed;

/**
 * A part of an activity's interface with its own lifecycle (fragment Fragment); the code names the type and its
 * instantiation error only.
 */
public class Fragment {
    /**
     * Thrown when a fragment class can't be found or created.
     */
    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg, Exception cause) {
            super(msg, cause);
        }
    }
}
