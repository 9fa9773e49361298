/*
 * Replaces the hooked layer-assignment method while a rotation-0 workspace geometry exists for the
 * receiver. In that case it layers the input method through ImeWorkspaceLayer; otherwise it resets
 * the layering flags and runs the original.
 */
package unnamed;

import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

public final class ImeLayerHooker implements XposedInterface.Hooker {

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object thisObject = chain.getThisObject();
        if (thisObject == null) {
            return chain.proceed();
        }

        Object r0;
        try {
            ImeWorkspaceLayer layer = ImeWorkspaceLayer.INSTANCE;
            Object value;
            // With no geometry, both flags are cleared so the once-per-session layering logs fire
            // again in the next workspace session.
            if (ImeWorkspaceLayer.findMainGeometry(layer, thisObject) == null) {
                ImeWorkspaceLayer.setLayeredAsDisplayChild(false);
                ImeWorkspaceLayer.setLiftedAboveWorkbench(false);
                value = chain.proceed();
            } else {
                // Argument 0 must be a Transaction; anything else leaves the layering to the
                // original method.
                Object arg = chain.getArg(0);
                SurfaceControl.Transaction t = arg instanceof SurfaceControl.Transaction
                        ? (SurfaceControl.Transaction) arg
                        : null;
                if (t == null) {
                    value = chain.proceed();
                } else if (!ImeWorkspaceLayer.layerInputMethod(layer, thisObject, t)) {
                    value = chain.proceed();
                } else {
                    ImeWorkspaceLayer.markLayeredAsChild(layer);
                    value = null;
                }
            }
            r0 = Outcome.wrap(value);
        } catch (Throwable th) {
            r0 = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable failure = Outcome.exceptionOrNull(r0);
        // Any exception logs one warning for the whole process, then the original method runs so
        // the input method still gets a layer.
        if (failure != null) {
            if (!ImeWorkspaceLayer.isLayeringUnavailable()) {
                ImeWorkspaceLayer.setLayeringUnavailable(true);
                Logger.instance.warn("workspace_ime_layer", "Input method layering unavailable", failure);
            }
            r0 = chain.proceed();
        }
        return r0;
    }
}
