/*
 * Intercepts a desktop element's animTo call and, shortly after a window animation was jumped to
 * its end, also jumps the element's running animation to its end. The original call always runs
 * first and its result is returned unchanged. Any failure while skipping is logged and never
 * reaches the caller.
 */
package unnamed;

import android.os.SystemClock;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AnimToHooker implements XposedInterface.Hooker {
    public final MiuiHomeAnimHook owner;
    /**
     * First is the element's animation Field and second is that field's no-arg skipToEnd Method,
     * as built by MiuiHomeAnimHook.findAnimTarget.
     */
    public final Pair $target;
    public final Class targetClass;

    public AnimToHooker(MiuiHomeAnimHook hook, Pair tp, Class tc) {
        this.owner = hook;
        this.$target = tp;
        this.targetClass = tc;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object objProceed = chain.proceed();
        // Acts only inside the window StartInHooker opens, which lasts 600 ms after a window
        // animation ends, and only while the desktop setting is on.
        if (SystemClock.uptimeMillis() < MiuiHomeAnimHook.getLastEndTime() && MiuiHomeAnimHook.checkDesktopSetting(owner)) {
            Object outcome;
            try {
                Outcome.Companion companion = Outcome.Companion;
                // A null field value means no animation to skip, so skipToEnd is not invoked and
                // the outcome is simply null.
                Object obj = ((Field) $target.getFirst()).get(chain.getThisObject());
                outcome = Outcome.wrap(obj != null ? ((Method) $target.getSecond()).invoke(obj, new Object[0]) : null);
            } catch (Throwable th) {
                Outcome.Companion companion2 = Outcome.Companion;
                outcome = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            Throwable exception = Outcome.exceptionOrNull(outcome);
            if (exception != null) {
                Logger.instance.warn("miui_app_animation", targetClass.getSimpleName().concat(" end unavailable"), exception);
            }
        }
        return objProceed;
    }
}
