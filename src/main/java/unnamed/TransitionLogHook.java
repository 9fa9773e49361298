/*
 * Wraps each hooked dispatchTransition: it tells TaskSurfaceController a dispatch is starting,
 * runs the original, and, when ExtraFlags is enabled, logs the TransitionInfo argument labelled
 * "handler" with the class of the returned value. The original result is returned unchanged.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.util.Iterator;

public final class TransitionLogHook implements XposedInterface.Hooker {

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // This call sits outside any try, so an exception from it leaves the hook before the
        // original method runs.
        TaskSurfaceController.instance.beforeTransitionDispatch();
        Object result = chain.proceed();
        if (ExtraFlags.INSTANCE.isEnabled()) {
            try {
                ShellTransitionHooks hooks = ShellTransitionHooks.INSTANCE;
                Iterable args = chain.getArgs();
                Iterator iterator = args.iterator();
                // Find the TransitionInfo argument.
                Object info;
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    info = null;
                    if (!hasNext) {
                        break;
                    }
                    Object next = iterator.next();
                    if (next != null) {
                        // info briefly holds the class name and is cleared on each pass, so with
                        // no exact TransitionInfo match it ends null and logTransition logs
                        // nothing.
                        info = next.getClass().getName();
                    }
                    if (Equality.same(info, "android.window.TransitionInfo")) {
                        info = next;
                        break;
                    }
                }
                ShellTransitionHooks.logTransitionDefaults(hooks, info, result, null, 4, null);
                Outcome.wrap(UnitValue.INSTANCE);
                return result;
            } catch (Throwable e) {
                Outcome.wrap(ResultUtils.wrapFailure(e));
                return result;
            }
        }
        return result;
    }
}
