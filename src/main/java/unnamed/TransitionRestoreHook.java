/*
 * Runs after the Shell's onFinish and hands its first argument to
 * TaskSurfaceController.restoreTransition, logging any failure under task_surface; the original
 * return value is passed back unchanged.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.util.List;

public final class TransitionRestoreHook implements XposedInterface.Hooker {

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // proceed runs first, so restoration happens only after the original onFinish has
        // returned.
        Object proceed = chain.proceed();
        Object outcome;
        try {
            List args = chain.getArgs();
            // hookTransitions required this first parameter to be an IBinder, so the value passed
            // on is that binder rather than a transition object.
            Object transition = ListUtils.firstOrNull(args);
            UnitValue done;
            if (transition != null) {
                TaskSurfaceController.instance.restoreTransition(transition);
                done = UnitValue.INSTANCE;
            } else {
                done = null;
            }
            outcome = Outcome.wrap(done);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable throwable = Outcome.exceptionOrNull(outcome);
        if (throwable != null) {
            Logger.instance.warn("task_surface", "Native transition restore unavailable", throwable);
        }
        return proceed;
    }
}
