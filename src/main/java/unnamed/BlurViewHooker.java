/*
 * Installs Xposed hooks on a host adapter class so that its two blur queries are decided by a
 * global setting, with the decision cached per adapter instance. installHooks resolves the
 * superclass fields mBlurState and mOverlay by reflection and hands them to the view and window
 * hookers, which both call isBlurActive. It also registers the init and leave hookers, which
 * remove the adapter's entry from the same weak cache. Each shown read or removal on that cache
 * locks on the map itself.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the minus-one screen's blur adapter follow the workspace: while the adapter is in the
 * BLUR_VIEW state, isViewBlur/isWindowBlur are decided by the "nextep_workspace_active_v2"
 * global setting instead of the host.
 */
public final class BlurViewHooker {

    public static final BlurViewHooker instance = new BlurViewHooker();

    /**
     * Keys are adapter instances held weakly, so an adapter that is garbage-collected drops its
     * entry, and values are Boolean decisions. WeakHashMap does no locking of its own, which is
     * why every caller synchronizes on it.
     */
    public static final WeakHashMap blurCache = new WeakHashMap();

    /** Per-adapter cache of whether the workspace is active; cleared by initBlurParams and onLeave. */
    public static final WeakHashMap getBlurCache() {
        return blurCache;
    }

    /**
     * Hooks DeviceBlurBlendAdapter's blur queries and clears the cached decision when the
     * adapter re-initialises its blur or leaves the minus-one screen.
     */
    public final void installHooks(final XposedModule module, final ClassLoader classLoader) {
        try {
            Class clazz = classLoader.loadClass("com.miui.personalassistant.device.DeviceBlurBlendAdapter");

            Field mBlurState;
            Field mOverlay;
            Method m;
            Class superCls = clazz.getSuperclass();
            // The fields are looked up on the direct superclass only, because getDeclaredField on
            // clazz would not see fields inherited from it.
            mBlurState = superCls.getDeclaredField("mBlurState");
            mBlurState.setAccessible(true);
            mOverlay = superCls.getDeclaredField("mOverlay");
            mOverlay.setAccessible(true);

            m = clazz.getDeclaredMethod("isViewBlur", new Class[0]);
            // Both query hookers share the same two Field objects, which are made accessible once
            // here instead of on every call.
            module.hook(m).intercept(new ViewBlurHooker(mBlurState, mOverlay));

            m = clazz.getDeclaredMethod("isWindowBlur", new Class[0]);
            module.hook(m).intercept(new WindowBlurHooker(mBlurState, mOverlay));

            // initBlurParams is hooked only when the adapter declares it.
            Object lookup;
            try {
                // A missing method becomes a failure value instead of an exception, so the onLeave
                // hook is still installed.
                lookup = Result.wrap(clazz.getDeclaredMethod("initBlurParams", new Class[0]));
            } catch (Throwable error) {
                lookup = Result.wrap(ResultUtils.wrapFailure(error));
            }

            Method initBlurParams = (Method) (Result.isFailure(lookup) ? null : lookup);
            if (initBlurParams != null) {
                module.hook(initBlurParams).intercept(new InitBlurParamsHooker());
            }

            // onLeave is required: if it is absent, getDeclaredMethod throws, and the error
            // escapes through rethrow after the earlier hooks are already in place.
            module.hook(clazz.getDeclaredMethod("onLeave", new Class[0])).intercept(new OnLeaveHooker());
            Logger.instance.info("miui_assistant", "Minus-one blur follows the workspace");
        } catch (Throwable error) {
            // Rethrows the original throwable unchanged, so reflection errors reach the caller
            // without being wrapped.
            throw rethrow(error);
        }
    }

    /**
     * Returns true only when the state enum's name is BLUR_VIEW, magnification is off, and the
     * cached or freshly read setting is 1. A null or non-enum state gives a null name and so
     * false. Example: with BLUR_VIEW, magnification off and a setting of 1, TRUE is cached for
     * this adapter, and later calls return it without reading Settings again until a hook removes
     * the entry.
     */
    public static final boolean computeBlurActive(Field blurField, Field ownerField, Object thiz) {
        try {
            Object state = blurField.get(thiz);
            Enum blurState;
            if (state instanceof Enum) {
                blurState = (Enum) state;
            } else {
                blurState = null;
            }

            String stateName = null;
            if (blurState != null) {
                stateName = blurState.name();
            }

            if (!Equality.areEqual(stateName, "BLUR_VIEW")) {
                return false;
            } else if (!NextepProperties.instance.isMagnificationEnabled()) {
                Map cache = blurCache;
                synchronized (cache) {
                    Object cached = cache.get(thiz);
                    if (cached == null) {
                        Object owner = ownerField.get(thiz);
                        Context ctx;
                        if (owner instanceof Context) {
                            ctx = (Context) owner;
                        } else {
                            ctx = null;
                        }

                        // Without a Context in mOverlay, FALSE is cached, so the lookup is not
                        // retried for this adapter until its entry is cleared.
                        if (ctx == null) {
                            cached = Boolean.FALSE;
                        } else {
                            // An unset setting reads as 0, and any value other than 1 counts as
                            // inactive.
                            cached = Boolean.valueOf(Settings.Global.getInt(ctx.getContentResolver(), "nextep_workspace_active_v2", 0) == 1);
                        }

                        cache.put(thiz, cached);
                    }

                    return ((Boolean) cached).booleanValue();
                }
            } else {
                return false;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public static final boolean isBlurActive(Field blurField, Field ownerField, Object thiz) {
        return computeBlurActive(blurField, ownerField, thiz);
    }

    /**
     * Relies on generic erasure to throw a checked throwable without declaring it; the return type
     * only lets callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
