/*
 * Reads and clears a magnification switch stored in the system property sys.nextep_mag, reaching
 * the hidden SystemProperties class through reflection. The get method is resolved through a lazy
 * holder, while disableMagnification looks up set on each call and logs the outcome.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public final class NextepProperties {
    public static final NextepProperties instance = new NextepProperties();

    /**
     * Resolves to null when SystemProperties or its get(String) method cannot be found.
     */
    public static final LazyValue lazyGetter = FlowFactory.createFlow(NextepProperties::lookupPropertyGetter);

    /**
     * True when the build fingerprint reads "robolectric"; magnification reads then return false
     * without reflection.
     */
    public static final boolean isRobolectric = Equality.areEqual(Build.FINGERPRINT, "robolectric");

    public static Method lookupPropertyGetter() {
        Object result;
        try {
            result = Outcome.wrap(Class.forName("android.os.SystemProperties").getMethod("get", String.class));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (Method) (Outcome.isFailure(result) ? null : result);
    }

    public final Method getSystemPropertyGetter() {
        return (Method) lazyGetter.getValue();
    }

    public final boolean isMagnificationEnabled() {
        if (isRobolectric) {
            return false;
        }
        Object outcome;
        try {
            Method getter = getSystemPropertyGetter();
            Object result = getter != null ? getter.invoke(null, "sys.nextep_mag") : null;
            String value = result instanceof String ? (String) result : null;
            // A missing, null or empty value gives null and so false; "0" gives false, and any
            // other value gives true, e.g. "1" or "true".
            outcome = Outcome.wrap(value != null && !value.isEmpty() ? Boolean.valueOf(!Equality.areEqual(value, "0")) : null);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean enabled = (Boolean) (!Outcome.isFailure(outcome) ? outcome : null);
        return enabled != null && enabled.booleanValue();
    }

    public final void disableMagnification() {
        Object outcome;
        try {
            outcome = Outcome.wrap(Class.forName("android.os.SystemProperties").getMethod("set",
                    String.class, String.class).invoke(null, "sys.nextep_mag", "0"));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // Both success and any exception are logged; a failure to set the property is not
        // rethrown.
        boolean succeeded = Outcome.isSuccess(outcome);
        Object failure = Outcome.exceptionOrNull(outcome);

        Logger.instance.info("workspace_magnification", "Fell back to the scaled leash; set sys.nextep_mag=0 ok="
                + succeeded + " " + String.valueOf(failure == null ? "" : failure));
    }
}
