/*
 * Runs the hooked method first, then, if ExtraFlags is enabled, takes the first Transaction
 * argument and the first SurfaceControl argument. It puts that surface relative to the panel
 * surface from PipDragLiftHook at the highest layer. Any failure is logged as a warning, and the
 * original return value is always passed back unchanged.
 */
package unnamed;

import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Re-ranks the PiP surface to sit directly above the panel window surface, using
 * {@code setRelativeLayer} on the same transaction that the hooked call received.
 */
public final class PipLayerHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // Proceeding first queues the layer change after whatever the original call put on the
        // same transaction.
        Object returned = chain.proceed();
        // When disabled, the hooked call behaves exactly as without the hook.
        if (!ExtraFlags.INSTANCE.isEnabled()) return returned;

        Object result;
        try {
            Result.Companion companion = Result.Companion;
            Object obj;
            // Picks the first argument that is a Transaction; obj ends as null when none is found.
            Iterator<Object> iterator = chain.getArgs().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    obj = null;
                    break;
                }
                obj = iterator.next();
                if (obj instanceof SurfaceControl.Transaction) {
                    break;
                }
            }
            SurfaceControl.Transaction transaction = obj instanceof SurfaceControl.Transaction ? (SurfaceControl.Transaction) obj : null;
            if (transaction != null) {
                Object obj2;
                // A Transaction is not a SurfaceControl, so this pass finds the first real surface
                // argument and treats it as the PiP surface.
                Iterator<Object> it = chain.getArgs().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        obj2 = null;
                        break;
                    }
                    obj2 = it.next();
                    if (obj2 instanceof SurfaceControl) {
                        break;
                    }
                }
                SurfaceControl pip = obj2 instanceof SurfaceControl ? (SurfaceControl) obj2 : null;
                if (pip != null) {
                    // Null when the panel view is unset, collected, detached or has no valid
                    // surface, and then nothing is changed.
                    SurfaceControl panel = PipDragLiftHook.surfaceOf(PipDragLiftHook.INSTANCE);
                    if (panel != null) {
                        Method setRelativeLayer = SurfaceControl.Transaction.class.getMethod("setRelativeLayer", SurfaceControl.class, SurfaceControl.class, Integer.TYPE);
                        // Integer.MAX_VALUE ranks the PiP surface above the panel and above any
                        // other surface layered relative to it at a lower value.
                        setRelativeLayer.invoke(transaction, pip, panel, Integer.MAX_VALUE);
                    }
                }
            }
            result = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable t) {
            Result.Companion companion2 = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(t));
        }
        // Reflection or lookup failures end up here and are only logged, so the shell call still
        // completes normally.
        Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            Logger.instance.warn("pip_layer", "PiP lift over the panels unavailable", error);
        }
        return returned;
    }
}
