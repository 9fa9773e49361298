/*
 * Lets the window's insets state be filled normally, then asks WorkspaceImeHook to raise the input
 * method frame in that same state. The state argument is read before the original runs. The
 * original return value is always returned, and the first failure is logged.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class InsetsLayoutHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object state = chain.getArg(0);
        Object proceeded = chain.proceed();
        Object result;
        try {
            WorkspaceImeHook.invokeFrameGrowth(WorkspaceImeHook.instance, chain.getThisObject(), state);
            result = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            result = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable th2 = Result.exceptionOrNull(result);
        if (th2 != null && !WorkspaceImeHook.isInsetsHookDisabled()) {
            WorkspaceImeHook.setInsetsHookDisabled(true);
            Logger.instance.warn("workspace_ime_insets", "Input method inset compensation unavailable", th2);
        }
        return proceeded;
    }
}
