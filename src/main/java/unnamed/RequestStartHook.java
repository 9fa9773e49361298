/*
 * Before the Shell's requestStartTransition runs, finds the first argument whose runtime class is
 * exactly TransitionRequestInfo and reads its flags through a public getFlags. When bit 0x100 is
 * set it notifies ExtraFlags, and the original call then proceeds with its own result.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.util.Iterator;

public final class RequestStartHook implements XposedInterface.Hooker {

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        try {
            Iterable args = chain.getArgs();
            Iterator iterator = args.iterator();
            Integer intValue;
            Object next;
            // The loop leaves next null when no argument matches; subclasses do not match because
            // the class name is compared exactly.
            do {
                boolean hasNext = iterator.hasNext();
                intValue = null;
                if (!hasNext) {
                    next = null;
                    break;
                }
                next = iterator.next();
            } while (!Equality.same(next != null ? next.getClass().getName() : null,
                    "android.window.TransitionRequestInfo"));
            if (next != null) {
                ShellTransitionHooks instance = ShellTransitionHooks.INSTANCE;
                Object callGetter = ShellTransitionHooks.callGetter(instance, next, "getFlags");
                if (callGetter instanceof Integer) {
                    intValue = (Integer) callGetter;
                }
                // Missing or non-Integer flags count as 0, so no notification is sent.
                if (instance.hasFlag(intValue != null ? intValue.intValue() : 0)) {
                    ExtraFlags.INSTANCE.onTransitionRequested();
                }
            }
            Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            // Errors are swallowed here without logging, and the original call still proceeds.
            Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return chain.proceed();
    }
}
