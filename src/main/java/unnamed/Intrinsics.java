package unnamed;

public final class Intrinsics extends Util {
    public static void throwUninitializedPropertyAccessException(String propertyName) {
        throwUninitialized(propertyName);
    }
}
