/*
 * Runs the hooked call on an Activity first, then uses that activity to initialise the module
 * context and attach hook settings, logging attachment failures instead of throwing them.
 */
package unnamed;

import android.app.Activity;

import io.github.libxposed.api.XposedInterface;

public final class ActivityLifecycleHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        chain.getClass();
        Object self = chain.getThisObject();
        Activity activity = (self instanceof Activity) ? (Activity) self : null;
        // The hooked method runs before any setup, and its result is returned unchanged even if
        // attaching settings fails.
        Object result = chain.proceed();
        if (activity != null) {
            HookModule.instance.initContext(activity);
            CircuitBreaker breaker = CircuitBreaker.instance;
            try {
                HookSettings.instance.attachActivity(activity);
            } catch (Throwable th) {
                Logger.instance.error("launcher_lifecycle", "Hook initialization failed open", th);
            }
        }
        return result;
    }
}
