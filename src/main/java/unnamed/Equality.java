package unnamed;

/**
 * Util's equality checks under the names the callers use.
 */
public final class Equality extends Util {
    public static boolean same(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean sameObject(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean sameFloat(Float a, float b) {
        return floatEquals(a, b);
    }
}
