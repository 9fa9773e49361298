/*
 * Lets the window's inset source controls be filled normally, then asks WorkspaceImeHook to
 * enlarge the input method's insets hint in the filled array. The original return value is always
 * passed back, and a failure only triggers a one-time warning.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class InsetsHintHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object proceeded = chain.proceed();
        Object result;
        try {
            WorkspaceImeHook.invokeHintGrowth(WorkspaceImeHook.instance, chain.getThisObject(), chain.getArg(0));
            result = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            result = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable th2 = Result.exceptionOrNull(result);
        if (th2 != null && !WorkspaceImeHook.getHintHookDisabled()) {
            WorkspaceImeHook.setHintHookDisabled(true);
            Logger.instance.warn("workspace_ime_insets", "Input method hint compensation unavailable", th2);
        }
        return proceeded;
    }
}
