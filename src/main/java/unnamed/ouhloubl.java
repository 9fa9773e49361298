package unnamed;

/**
 * Equality check under the short name the slot code uses: arrfjha(a, b) is Util.areEqual(a, b).
 * The nested sshnoyf is the owner class named by the references to the slot code's local functions.
 */
public final class ouhloubl {
    private ouhloubl() {
    }

    public static boolean arrfjha(Object first, Object second) {
        return Util.areEqual(first, second);
    }

    public static final class sshnoyf {
        private sshnoyf() {
        }
    }
}
