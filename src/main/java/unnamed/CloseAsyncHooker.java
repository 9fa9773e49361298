/*
 * Logs the launcher's async close-animation flag around the hooked setter and query, always after
 * the original call has run and without changing its result. The method field tells the two apart:
 * a name starting with "set" logs the call's arguments, and any other name logs only when the
 * result is Boolean.TRUE, naming the first stack frame that is not reflection or hook framework
 * code.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import kotlin.text.StringsKt;

public final class CloseAsyncHooker implements XposedInterface.Hooker {
    /**
     * The hooked method itself; only its name is read, so one class serves both the setter and the
     * query overloads.
     */
    public final Method method;

    public CloseAsyncHooker(Method method) {
        this.method = method;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // The original runs first and unconditionally, even with settings disabled, so logging can
        // never alter the flag or its value.
        Object result = chain.proceed();

        if (!HookSettings.instance.isEnabled()) {
            return result;
        }

        String name = this.method.getName();

        if (StringHelpers.startsWith$default(name, "set", false, 2, null)) {
            Logger.instance.info("launcher_close_async", "set running=" + ListUtils.joinToString(chain.getArgs()));
            return result;
        }

        // A query returning false, null or any non-Boolean value is passed through silently; only
        // a running=true answer is worth tracing.
        if (!Intrinsics.areEqual(result, Boolean.TRUE)) {
            return result;
        }

        StackTraceElement[] stackTrace = new Throwable().getStackTrace();

        // First frame outside this module, reflection and the Xposed framework.
        StackTraceElement caller = null;
        // Dropping the first frame skips intercept itself, where the Throwable was created; the
        // "lsposed" and "xposed" checks ignore case, the two prefix checks do not.
        for (StackTraceElement stackTraceElement : ArraysKt.drop(stackTrace, 1)) {
            String className = stackTraceElement.getClassName();

            if (!StringHelpers.startsWith$default(className, "io.github", false, 2, null)) {
                String className2 = stackTraceElement.getClassName();

                if (!StringHelpers.startsWith$default(className2, "java.lang.reflect", false, 2, null)) {
                    String className3 = stackTraceElement.getClassName();

                    if (!StringsKt.contains(className3, "lsposed", true)) {
                        String className4 = stackTraceElement.getClassName();

                        if (!StringsKt.contains(className4, "xposed", true)) {
                            caller = stackTraceElement;
                            break;
                        }
                    }
                }
            }
        }

        Logger eventLog = Logger.instance;
        StringBuilder append = new StringBuilder().append("queried running=true by ");
        String className5 = null;
        // If every frame was filtered out, caller stays null and the message ends with "null.null"
        // instead of a class and method.
        String className6 = caller != null ? caller.getClassName() : null;
        StringBuilder append2 = append.append(className6).append('.');
        if (caller != null) {
            className5 = caller.getMethodName();
        }
        eventLog.info("launcher_close_async", append2.append(className5).toString());

        return result;
    }
}
