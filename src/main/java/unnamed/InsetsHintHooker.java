package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class InsetsHintHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // The original call runs first, so the growth edits the controls it has just filled. The
        // original result is returned whatever happens.
        Object proceeded = chain.proceed();
        Object result;
        try {
            WorkspaceImeHook.invokeHintGrowth(WorkspaceImeHook.instance, chain.getThisObject(), chain.getArg(0));
            result = Result.constructorImpl(Unit.INSTANCE);
        } catch (Throwable th) {
            result = Result.constructorImpl(ResultKt.createFailure(th));
        }
        Throwable th2 = Result.exceptionOrNullImpl(result);
        // A failure is warned about once and otherwise swallowed.
        if (th2 != null && !WorkspaceImeHook.getHintHookDisabled()) {
            WorkspaceImeHook.setHintHookDisabled(true);
            EventLog.instance.warn("workspace_ime_insets", "Input method hint compensation unavailable", th2);
        }
        return proceeded;
    }
}
