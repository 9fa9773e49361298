/*
 * Resume hooker that runs the original method, then passes an Activity receiver to LauncherProbe,
 * logging any error and returning the original result.
 */
package unnamed;

import android.app.Activity;

import io.github.libxposed.api.XposedInterface;

public final class ResumeHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // Probing runs only after the original method has completed.
        Object result = chain.proceed();
        Object thisObject = chain.getThisObject();
        Activity activity = !(thisObject instanceof Activity) ? null : (Activity) thisObject;
        if (activity != null) {
            CircuitBreaker circuitBreaker = CircuitBreaker.instance;
            try {
                LauncherProbe.onActivityResumed(LauncherProbe.INSTANCE, activity);
            } catch (Throwable e) {
                Logger.instance.error("miui_home_resumed", "Hook initialization failed open", e);
            }
        }
        return result;
    }
}
