package unnamed;

import android.view.SurfaceControl;
import android.view.View;

import io.github.libxposed.api.XposedModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifts the PiP surface over the panel window while the shell applies PiP transformations.
 * The panel view is handed in through {@link #setPanelViewRef}; {@link PipLayerHooker} does the
 * re-layering on each hooked call.
 */
public final class PipDragLiftHook {

    public static final PipDragLiftHook INSTANCE = new PipDragLiftHook();

    /**
     * Volatile so a ref set by one thread is seen by the hook thread; weak so the panel view can
     * still be collected.
     */
    public static volatile WeakReference<View> panelViewRef;

    /** Hand the PiP hook a weak ref to the panel window view, or null. */
    public final void setPanelViewRef(WeakReference<View> ref) {
        panelViewRef = ref;
    }

    public static SurfaceControl surfaceOf(PipDragLiftHook hook) {
        return hook.panelSurface();
    }

    /**
     * The panel window's {@link SurfaceControl}, or null if its view isn't attached or the
     * surface is not valid.
     */
    public final SurfaceControl panelSurface() {
        Object target;
        try {
            Result.Companion companion = Result.Companion;
            WeakReference<View> ref = panelViewRef;
            if (ref == null) {
                return null;
            }
            View view = (View) ref.get();
            if (view == null) {
                return null;
            }
            if (!view.isAttachedToWindow()) {
                return null;
            }
            // Reached only for a view that is still attached; any reflection failure below is
            // caught and turns into null.
            Method getViewRootImpl = View.class.getMethod("getViewRootImpl", (Class[]) null);
            Object root = getViewRootImpl.invoke(view, (Object[]) null);
            if (root == null) {
                return null;
            }
            Method getSurfaceControl = root.getClass().getMethod("getSurfaceControl", (Class[]) null);
            Object surfaceControl = getSurfaceControl.invoke(root, (Object[]) null);
            SurfaceControl surface = surfaceControl instanceof SurfaceControl ? (SurfaceControl) surfaceControl : null;
            // An invalid surface is reported as null, the same as no surface at all.
            target = Result.wrap(surface == null || !surface.isValid() ? null : surface);
        } catch (Throwable t) {
            Result.Companion companion2 = Result.Companion;
            target = Result.wrap(ResultUtils.wrapFailure(t));
        }
        // A failure from any step yields null, so callers only test for null.
        if (!Result.isFailure(target)) {
            return (SurfaceControl) target;
        }
        return null;
    }

    public final void installDragLift(XposedModule module, ClassLoader cl) {
        try {
            Class<?> helper = cl.loadClass("com.android.wm.shell.pip2.PipSurfaceTransactionHelper");
            Method helperMethods[] = helper.getDeclaredMethods();
            List<Method> targets = new ArrayList<>();
            for (Method m : helperMethods) {
                if (Util.areEqual(m.getName(), "setPipTransformations")) targets.add(m);
            }
            // Fails through Requirements when the helper has no method of that name; every
            // overload found is hooked.
            if (targets.isEmpty()) {
                Requirements.fail("No PipSurfaceTransactionHelper#setPipTransformations");
                return;
            }

            PipLayerHooker hooker = new PipLayerHooker();
            for (Method m : targets) {
                m.setAccessible(true);
                // One shared hooker serves every overload.
                module.hook(m).intercept(hooker);
            }
            Logger.instance.info("pip_layer", "Installed PiP drag lift on " + targets.size() + " methods");
        } catch (Throwable t) {
            // Rethrows the original throwable unchanged, checked ones included.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
