package unnamed;

public final class ObjectUtils extends Util {
    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }
}
