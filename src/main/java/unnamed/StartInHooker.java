/*
 * Intercepts a window animation's startIn method. After the original call it invokes endAndDoFrame
 * on the same object, jumping the animation to its end. It then opens a 600 ms window in which
 * AnimToHooker also ends desktop animations. Failures are logged, and the original result is
 * always returned.
 */
package unnamed;

import android.os.SystemClock;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

public final class StartInHooker implements XposedInterface.Hooker {
    public final MiuiHomeAnimHook owner;
    public final Method $endMethod;

    public StartInHooker(MiuiHomeAnimHook hook, Method method) {
        this.owner = hook;
        this.$endMethod = method;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // The start must run first so that endAndDoFrame has an animation to finish.
        Object objProceed = chain.proceed();
        if (MiuiHomeAnimHook.checkDesktopSetting(owner)) {
            Object outcome;
            try {
                Outcome.Companion companion = Outcome.Companion;
                // endAndDoFrame was made accessible in hookAnimations, so private methods work.
                $endMethod.invoke(chain.getThisObject(), new Object[0]);
                // Example: at uptime 10000 the window lasts until 10600. If the invoke throws,
                // this line is skipped and no window opens.
                MiuiHomeAnimHook.setLastEndTime(SystemClock.uptimeMillis() + 600L);
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                Outcome.Companion companion2 = Outcome.Companion;
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            Throwable exception = Outcome.exceptionOrNull(outcome);
            if (exception != null) {
                Logger.instance.warn("miui_app_animation", "Window animation end unavailable", exception);
            }
        }
        return objProceed;
    }
}
