/*
 * Reads the platform SDK level once, by reflection, and gates behaviour on it. isSdkAtLeast
 * compares against that cached value, and createPlatformHelper uses it to choose a
 * ThreadLocalRandom-backed helper on level 34 or higher, otherwise deferring to the superclass.
 */
package unnamed;

import java.lang.reflect.Field;

public class ApiAwareFactory extends SuppressingExceptionHandler {
    public static final class BuildInfo {
        public static final BuildInfo INSTANCE = new BuildInfo();

        /**
         * Resolved once during class initialization; every later isSdkAtLeast call reads this
         * cached value.
         */
        public static final Integer sdkInt = readSdkInt();

        private static Integer readSdkInt() {
            Integer value;
            Integer parsed = null;
            try {
                Class clazz = Class.forName("android.os.Build$VERSION");
                Field field = clazz.getField("SDK_INT");
                Object res = field.get(null);

                if (res instanceof Integer) {
                    parsed = (Integer) res;
                }
            } catch (Throwable ignored) {
            }
            // A missing class or field, a non-Integer result or a non-positive value all leave
            // null here, which callers treat as passing every level check.
            value = parsed == null || parsed <= 0 ? null : parsed;
            return value;
        }
    }

    // An unknown SDK version counts as new enough.
    public final boolean isSdkAtLeast(int i) {
        return BuildInfo.sdkInt == null || BuildInfo.sdkInt >= i;
    }

    @Override
    public kotlin.random.Random createPlatformHelper() {
        // At or above level 34, or when the level is unknown, the helper is built here and the
        // superclass is not consulted.
        if (isSdkAtLeast(34)) return new kotlin.random.jdk8.PlatformThreadLocalRandom();
        return super.createPlatformHelper();
    }
}
