/*
 * Watches each launcher animation start, after the original start has run. It reads the
 * animation's type through the stored getAnimationType method, gets the elapsed time since spec
 * input from HookModule, and asks LauncherGestureFilter to classify the start. A slow swipe home
 * ends the animator on a later loop pass through finishNativeClose; a quick swipe home is only
 * logged as held. Any reflection error is logged as a warning and the start result is returned
 * unchanged.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

public final class NativeCloseHooker implements XposedInterface.Hooker {
    /**
     * The getAnimationType method handed over by HookModule, invoked on each started animation.
     */
    public final Method method;

    public NativeCloseHooker(Method method) {
        this.method = method;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object result = chain.proceed();
        Object startedAnimator = chain.getThisObject();

        if (startedAnimator == null) {
            return result;
        }

        try {
            Object type = NativeCloseHooker.this.method.invoke(startedAnimator, new Object[0]);
            // A type that is not an enum becomes a null name, which is still passed to both swipe
            // checks.
            Enum<?> enumValue = type instanceof Enum ? (Enum<?>) type : null;
            String typeName = enumValue != null ? enumValue.name() : null;

            if (HookSettings.instance.isEnabled()) {
                Logger.instance.info("launcher_anim", "start type=" + typeName);
            }

            LauncherGestureFilter launcherGestureFilter = LauncherGestureFilter.INSTANCE;
            HookSettings launcherTransforms = HookSettings.instance;
            Long elapsedMillis = HookModule.elapsedMillisOf(HookModule.instance);

            // The slow check is tried first; the quick check runs only when the slow one fails, so
            // at most one branch acts.
            if (launcherGestureFilter.isSlowSwipeHome(
                    launcherTransforms.isEnabled(),
                    launcherTransforms.isWorkspaceActive(),
                    typeName,
                    elapsedMillis)) {
                // Posts to the current thread's looper, or to the main looper when this thread has
                // none.
                Looper looper = Looper.myLooper();
                if (looper == null) {
                    looper = Looper.getMainLooper();
                }

                // Finishes the animation on the next loop pass, after start() has returned.
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        NativeCloseHooker.finishNativeClose(NativeCloseHooker.this, startedAnimator, typeName);
                    }
                });
            } else if (launcherGestureFilter.isQuickSwipeHome(
                    launcherTransforms.isEnabled(),
                    launcherTransforms.isWorkspaceActive(),
                    typeName,
                    elapsedMillis)) {
                Logger.instance.info(
                    "launcher_finish_close",
                    "Held native close type="
                        + typeName
                        + " specChangedAgoMs="
                        + elapsedMillis);
            }
        } catch (Throwable it) {
            Logger.instance.warn("launcher_finish_close", "Native close type unavailable", it);
        }

        return result;
    }

    /**
     * Re-checks that the workspace is still active when the post runs, since state may change
     * between start and this call; errors while ending the animator are logged, not thrown.
     */
    public static void finishNativeClose(NativeCloseHooker nativeCloseHooker, Object startedAnimator, String typeName) {
        if (!HookSettings.instance.isWorkspaceActive()) {
            return;
        }

        try {
            LauncherGestureFilter.INSTANCE.endLauncherAnimator(startedAnimator);
            Logger.instance.info("launcher_finish_close", "Finished native close type=" + typeName);
        } catch (Throwable it) {
            Logger.instance.warn("launcher_finish_close", "Native close finish unavailable", it);
        }
    }
}
