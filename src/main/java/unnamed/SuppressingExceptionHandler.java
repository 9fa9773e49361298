/*
 * Attaches a secondary exception to a primary one with Throwable.addSuppressed when the Android
 * SDK level is 19 or above, or when the level is unknown, and otherwise uses the base strategy.
 * AndroidSdk reads the level once in a static initializer.
 */
package unnamed;

import java.lang.reflect.Field;

public abstract class SuppressingExceptionHandler extends SuppressionStrategy {
    private final boolean isSdkAtLeast(final int apiLevel) {
        Integer sdkInt = SuppressingExceptionHandler.AndroidSdk.sdkInt;
        // An unknown level counts as new enough: with sdkInt 18 and a required level of 19 the
        // check fails, but with sdkInt null it passes.
        return sdkInt == null || sdkInt.intValue() >= apiLevel;
    }

    @Override
    public void suppress(Throwable cause, Throwable exception) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception);
        } else {
            super.suppress(cause, exception);
        }
    }

    public static final class AndroidSdk {

        public static final AndroidSdk INSTANCE = new AndroidSdk();
        public static final Integer sdkInt;

        // Read reflectively so this also works where android.os.Build is missing
        static {
            Integer num = null;
            try {
                Field sdkIntField = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
                Object value = sdkIntField.get(null);
                Integer num2 = value instanceof Integer ? (Integer) value : null;
                num = num2;
            } catch (Throwable th) {
            }
            // A failed read, or a value of zero or below, is stored as null, meaning unknown.
            sdkInt = (num == null || num.intValue() <= 0) ? null : num;
        }
    }
}
