/*
 * Runs the hooked method first, then has ImeWorkspaceLayer fit the input method of the hooked
 * object, and returns the original result unchanged.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class ImeFitHooker implements XposedInterface.Hooker {

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object proceed = chain.proceed();
        Object r0;
        try {
            Object thisObject = chain.getThisObject();
            UnitValue done;
            if (thisObject != null) {
                ImeWorkspaceLayer.fitInputMethod(ImeWorkspaceLayer.INSTANCE, thisObject);
                done = UnitValue.INSTANCE;
            } else {
                done = null;
            }
            r0 = Outcome.wrap(done);
        } catch (Throwable th) {
            r0 = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable failure = Outcome.exceptionOrNull(r0);
        // Fitting errors never reach the caller, and only the first one is logged.
        // updateImeFitting uses the same flag for its re-parent warning, so either failure
        // silences the other.
        if (failure != null && !ImeWorkspaceLayer.isFittingFailureLogged()) {
            ImeWorkspaceLayer.setFittingFailureLogged(true);
            Logger.instance.warn("workspace_ime_surface", "Input method fitting unavailable", failure);
        }
        return proceed;
    }
}
