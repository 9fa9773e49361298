/*
 * Keeps at most one overlay view per instance for one slot and drives its lifecycle. showOnDisplay
 * creates the window on the given display, resizes it when the height changes, or removes it when
 * the display is null or the height is not positive. The layout parameters carry an
 * InsetsFrameProvider array, built by reflection and held in providers, which is assigned to the
 * providedInsets field. windowManager, insetView and currentHeight are set together on success and
 * cleared together by removeInsetView, and window failures are logged or swallowed rather than
 * thrown.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Array;

/**
 * Places a transparent overlay window at the top of a slot's display that
 * provides status-bar insets to the clients on that display.
 */
public final class StatusInsetOverlay {
    /**
     * Shared instance made through the marker constructor; neither constructor does anything else.
     */
    public static final PaneState PANE_STATE = new PaneState(null);

    public static final class PaneState {
        public PaneState(){}

        public PaneState(Token marker) {
            this();
        }
    }

    public final Context context;
    public final int slot;
    /**
     * Holds the provider array from createInsetProviders, read through getValue in getProviders.
     */
    public final LazyValue providers;

    public WindowManager windowManager;
    public View insetView;
    /**
     * Height of the shown view in pixels, 0 when none is shown.
     */
    public int currentHeight;

    public StatusInsetOverlay(Context context, int slot) {
        this.context = context; this.slot = slot;
        providers = FlowFactory.createFlow(StatusInsetOverlay::createInsetProviders);
    }

    /** Builds a one-element InsetsFrameProvider array for the status-bar insets. */
    public static Object createInsetProviders() {
        try {
            // The class is looked up by name and built through its constructor taking an owner
            // object and two ints: a fresh Binder, index 0 and the status-bar inset type.
            Class providerClass = Class.forName("android.view.InsetsFrameProvider");
            Class[] paramTypes = new Class[3]; paramTypes[0] = Object.class;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = Integer.TYPE;
            Object provider = providerClass.getConstructor(paramTypes).newInstance(
                    new Binder(), 0, WindowInsets.Type.statusBars());
            // A one-element array whose component type is the provider class rather than Object.
            Object providerArray = Array.newInstance(providerClass, 1);
            Array.set(providerArray, 0, provider);
            return providerArray;
        } catch (Throwable throwable) {
            // Any reflection failure propagates unchanged, checked exceptions included; the throw
            // keyword only satisfies the compiler, since sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }
    }

    public final Object getProviders() {
        return providers.getValue();
    }

    public final void removeInsetView() {
        // Nothing to remove when no view is shown.
        if (insetView == null) return;
        Result.Companion resultCompanion = Result.Companion;
        try {
            UnitValue unit = null;
            if (windowManager != null) { windowManager.removeViewImmediate(insetView); unit = UnitValue.INSTANCE; }
            // Both the outcome and any failure caught below are wrapped and discarded, so removal
            // never throws.
            Result.wrap(unit);
        } catch (Throwable e2) {
            Result.Companion resultCompanion2 = Result.Companion;
            Result.wrap(ResultUtils.wrapFailure(e2));
        }
        // State is cleared even when removal failed, so the next showOnDisplay builds a new
        // window.
        insetView = null;
        windowManager = null;
        currentHeight = 0;
    }

    public final void showOnDisplay(Display display, int heightPx) {
        UnitValue unit = null;
        if (display != null) {
            // A null display or a height of 0 or less falls through to removeInsetView.
            if (heightPx > 0) {
                if (insetView == null) {
                    Object result;
                    Result.Companion resultCompanion = Result.Companion;
                    try {
                        // A window context on the target display, using the same window type as
                        // the layout parameters.
                        Context windowContext = context.createDisplayContext(display).createWindowContext(2038, null);
                        WindowManager overlayWindowManager = (WindowManager) windowContext.getSystemService(WindowManager.class);
                        if (overlayWindowManager == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        View view = new View(windowContext);
                        overlayWindowManager.addView(view, createLayoutParams(heightPx));
                        // Fields are set only after addView succeeds, so a failure leaves
                        // insetView null and the next call tries again.
                        windowManager = overlayWindowManager;
                        insetView = view;
                        currentHeight = heightPx;
                        Logger.instance.info("virtual_display", "Status inset window slot=" + slot + " display=" + display.getDisplayId() + " height=" + heightPx);
                        result = Result.wrap(UnitValue.INSTANCE);
                    } catch (Throwable e) {
                        Result.Companion resultCompanion2 = Result.Companion;
                        result = Result.wrap(ResultUtils.wrapFailure(e));
                    }
                    Throwable th = Result.exceptionOrNull(result);
                    if (th != null) Logger.instance.warn("virtual_display", "Status inset window failed slot=" + slot, th);
                    return;
                }
                // Once a view exists only the height is compared; the display argument is not
                // consulted.
                if (heightPx != currentHeight) {
                    // The height is recorded before the update, so a failed resize is not retried
                    // until a different height is requested.
                    currentHeight = heightPx;
                    Object result;
                    Result.Companion resultCompanion3 = Result.Companion;
                    try {
                        if (windowManager != null) { windowManager.updateViewLayout(insetView, createLayoutParams(heightPx)); unit = UnitValue.INSTANCE; }
                        result = Result.wrap(unit);
                    } catch (Throwable th3) {
                        Result.Companion resultCompanion4 = Result.Companion;
                        result = Result.wrap(ResultUtils.wrapFailure(th3));
                    }
                    Throwable th2 = Result.exceptionOrNull(result);
                    if (th2 != null) Logger.instance.warn("virtual_display", "Status inset resize failed slot=" + slot, th2);
                    return;
                }
                return;
            }
        }
        removeInsetView();
    }

    /**
     * Failures looking up or setting providedInsets leave as the declared exceptions;
     * showOnDisplay catches and logs them.
     */
    public final WindowManager.LayoutParams createLayoutParams(int heightPx) throws IllegalAccessException, NoSuchFieldException {
        // 2038: application overlay window; 24: not focusable and not touchable; -3: translucent
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, heightPx, 2038, 24, -3);
        params.gravity = 48;
        // The title carries the slot number, so each slot's window can be told apart.
        params.setTitle("NeXtep-slot-" + slot + "-status");
        params.layoutInDisplayCutoutMode = 3;
        // No inset types are fitted, so system bars do not shrink or shift this window.
        params.setFitInsetsTypes(0);
        // The field is set by reflection with the provider array from getProviders.
        WindowManager.LayoutParams.class.getField("providedInsets").set(params, getProviders());
        return params;
    }

    /** Rethrows any throwable unwrapped, checked ones included. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so no runtime check happens and the original
        // throwable is thrown as is; callers infer an unchecked type and need no throws clause.
        throw (T) thrown;
    }
}
