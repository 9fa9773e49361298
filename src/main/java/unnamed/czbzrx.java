package unnamed;

/**
 * setOf under the short name the touch code uses: a read-only set of the elements in order.
 */
public final class czbzrx {
    private czbzrx() {
    }

    public static java.util.Set glxgxfl(Object... elements) {
        return SetFactory.setOf(elements);
    }
}
