/*
 * Holds one helper that throws UnsupportedOperationException whenever called.
 */
package unnamed;

public final class UnsupportedStubs {
    public static void fail() {
        throw new UnsupportedOperationException();
    }
}
