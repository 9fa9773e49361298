package unnamed;

/** Owner classes named by function references to local functions (the descriptor's declaring scope). */
public final class ReferenceOwners {
    private ReferenceOwners() {
    }

    /** Local functions declared inside a method of the workbench controllers. */
    public static final class LocalScope {
        private LocalScope() {
        }
    }
}
