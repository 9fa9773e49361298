package unnamed;

public final class Guards extends Util {
    public static void failUninitialized(String propertyName) {
        throwUninitialized(propertyName);
    }
}
