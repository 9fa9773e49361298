/*
 * Fits and layers the system input method surface for a workspace layout inside the window manager
 * process, reaching framework objects only through cached reflection. hookPrepareSurfaces and
 * hookAssignRelativeLayer install the two hookers. ImeFitHooker calls updateImeFitting after each
 * prepareSurfaces pass; on workspace edges it re-parents the input method, crops the full-screen
 * task's children above the keyboard, and scales the input method onto the main pane or undoes
 * that. ImeLayerHooker uses getMainGeometry and tryLayerInputMethod in place of
 * assignRelativeLayerForIme, setting the input method container to layer 0 or just above a system
 * UI overlay window. Static fields carry state between passes, such as the cached context, the
 * fitted surface, the cropped surfaces and once-only log flags, so each pass can detect
 * transitions and undo what an earlier pass changed.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceControl;
import android.view.WindowInsets;
import android.view.WindowManager;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class ImeWorkspaceLayer {

    /**
     * Context read from the provider's mWmService.mContext on the first successful lookup and
     * reused afterwards for workspace checks and for density in applyImeCrop; stays null until
     * some provider yields one.
     */
    public static volatile Context cachedContext;
    /**
     * Once-only log guards. Of these, only surfaceLoggedOnce is reset inside this class, when the
     * workspace geometry disappears.
     */
    public static boolean vendorLayerLogged;
    /**
     * Set by ImeLayerHooker after its first failure; it only suppresses repeat warnings, and
     * layering is still attempted on later calls.
     */
    public static boolean layeringUnavailable;
    /**
     * layeredAsDisplayChild and liftedAboveWorkbench make the info logs of layerAsDisplayChild and
     * applyRelativeLayer fire once per session. Both are cleared whenever no usable rotation-0
     * geometry is found.
     */
    public static volatile boolean layeredAsDisplayChild;
    /**
     * Last crop bottom applied; kept only so the crop log fires when the value changes. It is 0
     * when no crop is active.
     */
    public static int lastCropBottom;
    public static volatile boolean liftedAboveWorkbench;
    /**
     * Shared by all providers: the first matching forAllWindows method found is reused for every
     * later call.
     */
    public static volatile Method forAllWindowsMethod;
    /**
     * Input method surface currently scaled onto the main pane. The release branch of
     * updateImeFitting restores its matrix and position and then clears this field.
     */
    public static volatile SurfaceControl fittedImeControl;
    /**
     * Gates relayoutImeForWorkspace, the surface-state log and logImeParent inside
     * updateImeFitting. Cropping, re-parenting and fitting run regardless of this flag; only
     * setFittingEnabled changes it.
     */
    public static volatile boolean fittingEnabled;
    public static boolean layeringFailureLogged;
    /**
     * Pane state seen on the previous updateImeFitting pass; a mismatch with the current pass
     * marks a workspace entry or exit.
     */
    public static volatile boolean imeParentAttached;
    public static boolean fittingFailureLogged;
    public static boolean surfaceLoggedOnce;

    public static final ImeWorkspaceLayer INSTANCE = new ImeWorkspaceLayer();

    // Reflection caches keyed by class name and member; an empty Optional records a miss.
    public static final ConcurrentHashMap methodCache = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap fieldCache = new ConcurrentHashMap<>();

    public static final LazyValue matrixMethodLazy = FlowFactory.createFlow(ImeWorkspaceLayer::findMatrixMethod);
    public static final LazyValue cornerRadiusMethodLazy = FlowFactory.createFlow(ImeWorkspaceLayer::findCornerRadiusMethod);
    public static final LazyValue relativeLayerMethodLazy = FlowFactory.createFlow(ImeWorkspaceLayer::findRelativeLayerMethod);

    /**
     * Child surfaces cropped by the last applyImeCrop pass. The list is replaced wholesale and
     * never mutated, so the next pass can clear the surfaces that dropped out.
     */
    public static volatile List lastImeSurfaces = ListUtils.emptyList();
    /**
     * Field names tried in this order by logImeSurfaceState to find the container's last crop.
     */
    public static final List cropFieldNames = ListUtils.listOf(new String[]{"mLastCrop", "mLastClipRect"});

    public static CharSequence simpleNameOf(Class c) {
        return c.getSimpleName();
    }

    /**
     * The superclassFor* and declaredMethodsFor* helpers are steps in the class-hierarchy walks
     * below. getDeclaredMethods sees private members but not inherited ones, which is why each
     * walk climbs through the superclasses.
     */
    public static Class superclassForLayerHook(Class c) {
        return c.getSuperclass();
    }

    public static Class superclassForFieldLookup(Class c) {
        return c.getSuperclass();
    }

    public static Class superclassForMethodLookup(Class c) {
        return c.getSuperclass();
    }

    public static Class superclassForWindowWalk(Class c) {
        return c.getSuperclass();
    }

    public static ElementIterable declaredMethodsForWindowWalk(Class c) {
        Method[] declaredMethods = c.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    public static ElementIterable declaredMethodsForLayerHook(Class c) {
        Method[] declaredMethods = c.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    public static ElementIterable declaredMethodsForMethodLookup(Class c) {
        Method[] declaredMethods = c.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    // Returns null when the class does not declare the field.
    public static Field findDeclaredField(String name, Class c) {
        Object result;
        try {
            result = Outcome.wrap(c.getDeclaredField(name));
        } catch (Throwable th) {
            result = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        return (Field) (Outcome.isFailure(result) ? null : result);
    }

    public static final void markLayeredAsChild(ImeWorkspaceLayer layer) {
        layer.layerAsDisplayChild();
    }

    public static final WorkspaceGeometry findMainGeometry(ImeWorkspaceLayer layer, Object imeProvider) {
        return layer.getMainGeometry(imeProvider);
    }

    public static final boolean layerInputMethod(ImeWorkspaceLayer layer, Object imeProvider, SurfaceControl.Transaction t) {
        return layer.tryLayerInputMethod(imeProvider, t);
    }

    public static final void setFittingFailureLogged(boolean value) {
        ImeWorkspaceLayer.fittingFailureLogged = value;
    }

    /**
     * Entry point for ImeFitHooker. Reflective failures propagate to the hooker, which logs only
     * the first one.
     */
    public static final void fitInputMethod(ImeWorkspaceLayer layer, Object imeProvider)
            throws IllegalAccessException, InvocationTargetException {
        layer.updateImeFitting(imeProvider);
    }

    public static final boolean isLayeringUnavailable() {
        return layeringUnavailable;
    }

    public static final void setLiftedAboveWorkbench(boolean value) {
        ImeWorkspaceLayer.liftedAboveWorkbench = value;
    }

    public static final void setLayeredAsDisplayChild(boolean value) {
        ImeWorkspaceLayer.layeredAsDisplayChild = value;
    }

    public static final void setLayeringUnavailable(boolean value) {
        ImeWorkspaceLayer.layeringUnavailable = value;
    }

    public static final boolean isFittingFailureLogged() {
        return fittingFailureLogged;
    }

    // Remembers the surface of the NeXtep overlay window, if this window is one.
    public static void captureWindowSurface(DialogHolder holder, Object window) {
        ImeWorkspaceLayer layer = INSTANCE;
        Object attrs = layer.getFieldValue(window, "mAttrs");
        WindowManager.LayoutParams params = attrs instanceof WindowManager.LayoutParams
                ? (WindowManager.LayoutParams) attrs
                : null;
        if (params == null) {
            return;
        }
        CharSequence title = params.getTitle();
        if (!layer.isWorkspaceOverlayWindow(params.packageName, params.type, title != null ? title.toString() : null)) {
            return;
        }
        // Only a live surface is recorded. Each match overwrites holder.value, so if several
        // overlay windows match, the last one visited wins.
        Object surface = layer.invokeMethod(window, "getSurfaceControl");
        SurfaceControl control = surface instanceof SurfaceControl ? (SurfaceControl) surface : null;
        if (control != null && control.isValid()) {
            CharSequence label = params.getTitle();
            String name;
            if (label == null || (name = label.toString()) == null) {
                name = "NeXtep";
            }
            // The first element of the pair becomes the relative-layer target; the second appears
            // only in the log text of applyRelativeLayer.
            holder.value = BitmapPairFactory.pairOf(control, name);
        }
    }

    public final void setFittingEnabled(boolean enabled) {
        ImeWorkspaceLayer.fittingEnabled = enabled;
    }

    /**
     * Visits windows through the reflected forAllWindows(Consumer, boolean), passing false, and
     * collects the overlay window's surface and label. Returns null when the provider's hierarchy
     * has no such method or no overlay window matched.
     */
    public final Pair resolveDisplayFrame(Object imeProvider) throws IllegalAccessException, InvocationTargetException {
        Method forAllWindows = findForAllWindowsMethod(imeProvider);
        if (forAllWindows == null) {
            return null;
        }
        DialogHolder dialog = new DialogHolder();
        forAllWindows.invoke(imeProvider, (Consumer<Object>) window -> captureWindowSurface(dialog, window), Boolean.FALSE);
        return (Pair) dialog.value;
    }

    /**
     * Places the input method container one layer above the overlay surface with setRelativeLayer.
     * It then writes mLastRelativeToLayer and mLastLayer so the container's recorded layer state
     * agrees with what t applies. Returns false without touching t when no overlay surface is
     * found.
     */
    public final boolean applyRelativeLayer(Object imeProvider, Object imeWindowsContainer, SurfaceControl imeSurface,
            SurfaceControl.Transaction t) throws IllegalAccessException, InvocationTargetException {
        Integer layer = 1;
        Pair target = resolveDisplayFrame(imeProvider);
        if (target == null) {
            return false;
        }
        getRelativeLayerMethod().invoke(t, imeSurface, target.getFirst(), layer);
        setFieldValue(imeWindowsContainer, "mLastRelativeToLayer", target.getFirst());
        setFieldValue(imeWindowsContainer, "mLastLayer", layer);
        // The first success in a session logs and also sets layeredAsDisplayChild, which keeps
        // layerAsDisplayChild silent afterwards.
        if (!liftedAboveWorkbench) {
            liftedAboveWorkbench = true;
            layeredAsDisplayChild = true;
            Logger.instance.info("workspace_ime_layer",
                    "Lifted the display-level input method above the workbench pane " + target.getSecond() + " on vivo");
        }
        return true;
    }

    /**
     * Returns true only when it wrote a layer into t; false tells the caller to let the
     * framework's own layering run. It declines when no container or surface is found, when the
     * container reports isOrganized() as true, or when its parent class looks like a task or
     * activity. An unknown parent (null) does not block layering.
     */
    public final boolean tryLayerInputMethod(Object imeProvider, SurfaceControl.Transaction t) {
        Object imeWindowsContainer = getImeContainer(imeProvider);
        if (imeWindowsContainer == null) {
            return false;
        }

        Object organized = invokeMethod(imeWindowsContainer, "isOrganized");
        if (Boolean.TRUE.equals(organized)) {
            if (!vendorLayerLogged) {
                vendorLayerLogged = true;
                Logger.instance.info("workspace_ime_layer",
                        "The input method area is vendor-organized; leaving its layer to the ROM");
            }
            return false;
        }

        Boolean parentedToTask = isImeParentTask(imeWindowsContainer);
        if (Boolean.TRUE.equals(parentedToTask)) {
            if (!layeringFailureLogged) {
                layeringFailureLogged = true;
                Logger.instance.info("workspace_ime_layer",
                        "The input method is still parented to the app task; keeping the ROM's layering");
            }
            return false;
        }

        Object imeSurface = invokeMethod(imeWindowsContainer, "getSurfaceControl");
        if (!(imeSurface instanceof SurfaceControl)) {
            return false;
        }
        SurfaceControl imeSurface2 = (SurfaceControl) imeSurface;

        Object outcome;
        try {
            // Without a relative target the IME container falls back to a plain layer 0.
            if (StatusBarPinner.instance.isMiui()) {
                Object relativeApplied;
                // On the StatusBarPinner branch, the relative layer is tried first, and any
                // exception from it counts as not applied.
                try {
                    relativeApplied = Outcome.wrap(applyRelativeLayer(imeProvider, imeWindowsContainer, imeSurface2, t));
                } catch (Throwable th) {
                    relativeApplied = Outcome.wrap(ResultUtils.wrapFailure(th));
                }
                if (!(Boolean) (Outcome.isFailure(relativeApplied) ? Boolean.FALSE : relativeApplied)) {
                    t.setLayer(imeSurface2, 0);
                    // Resets the recorded relative target so it agrees with the plain layer just
                    // set in t.
                    setFieldValue(imeWindowsContainer, "mLastRelativeToLayer", null);
                    setFieldValue(imeWindowsContainer, "mLastLayer", 0);
                }
            } else {
                t.setLayer(imeSurface2, 0);
                setFieldValue(imeWindowsContainer, "mLastRelativeToLayer", null);
                setFieldValue(imeWindowsContainer, "mLastLayer", 0);
            }
            outcome = Outcome.wrap(true);
        } catch (Throwable th2) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(th2));
        }
        // A throw from setLayer or from the field writes becomes false, so ImeLayerHooker falls
        // back to the original method.
        return (Boolean) (Outcome.isFailure(outcome) ? Boolean.FALSE : outcome);
    }

    /**
     * Logs where the container is parented. A task-like parent, as judged by isTaskOrActivityName,
     * gets a fixed message; any other parent is logged by its full class name. Nothing is logged
     * when the container or its parent cannot be found.
     */
    public final void logImeParent(Object imeProvider) {
        Object imeWindowsContainer = getImeContainer(imeProvider);
        if (imeWindowsContainer == null) {
            return;
        }
        String parentClass = getParentClassName(imeWindowsContainer);
        if (parentClass == null) {
            return;
        }
        String state = Checks.areEqual(isImeParentTask(imeWindowsContainer), Boolean.TRUE) ? "The input method is still parented to the app task; the keyboard follows the main pane" : "The input method is parented to " + parentClass + ", the display level";
        Logger.instance.info("workspace_ime_surface", state);
    }

    /**
     * Works only at rotation 0 and clears both layering flags otherwise. On success it marks the
     * layering through layerAsDisplayChild, which stays silent if the flag is already set.
     */
    public final void relayoutImeForWorkspace(Object imeProvider, WorkspaceGeometry geometry) {
        if (geometry == null || geometry.getDisplayRotation() != 0) {
            layeredAsDisplayChild = false;
            liftedAboveWorkbench = false;
            return;
        }

        // Without a pending transaction there is nothing to record the layer change into, so the
        // method stops.
        Object pendingTransaction = invokeMethod(imeProvider, "getPendingTransaction");
        if (!(pendingTransaction instanceof SurfaceControl.Transaction)) {
            pendingTransaction = null;
        }
        SurfaceControl.Transaction transaction = (SurfaceControl.Transaction) pendingTransaction;
        if (transaction == null || !tryLayerInputMethod(imeProvider, transaction)) {
            return;
        }
        layerAsDisplayChild();
    }

    /**
     * Tries the getImeContainer() method, then the mImeWindowsContainer field, then mImeContainer,
     * and returns the first non-null result; returns null when none exist.
     */
    public final Object getImeContainer(Object imeProvider) {
        Object method = invokeMethod(imeProvider, "getImeContainer");
        if (method != null) {
            return method;
        }
        Object fieldValue = getFieldValue(imeProvider, "mImeWindowsContainer");
        if (fieldValue != null) {
            return fieldValue;
        }
        return getFieldValue(imeProvider, "mImeContainer");
    }

    /**
     * Returns the workspace geometry only for display id 0, when a context is available, the
     * workspace is active and the rotation is 0. A null result tells ImeLayerHooker to reset its
     * flags and run the original method.
     */
    public final WorkspaceGeometry getMainGeometry(Object imeProvider) {
        if (!Checks.areEqual(getFieldValue(imeProvider, "mDisplayId"), (Object) 0)) {
            return null;
        }
        Context context = cachedContext;
        // The context lookup runs only until it first succeeds; later calls use cachedContext.
        if (context == null) {
            Object wmService = getFieldValue(imeProvider, "mWmService");
            Object context2 = wmService != null ? getFieldValue(wmService, "mContext") : null;
            if (!(context2 instanceof Context)) {
                context2 = null;
            }
            context = (Context) context2;
            if (context != null) {
                cachedContext = context;
            } else {
                context = null;
            }
            if (context == null) {
                return null;
            }
        }
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        if (!bridge.isWorkspaceActive(context)) {
            return null;
        }
        WorkspaceGeometry workspaceGeometry = bridge.getGeometry();
        if (workspaceGeometry == null || workspaceGeometry.getDisplayRotation() != 0) {
            return null;
        }
        return workspaceGeometry;
    }

    /**
     * Runs after every prepareSurfaces pass on display id 0. In order it does the optional
     * relayout, re-parents on workspace edges, crops the full-screen task above the keyboard, then
     * fits the input method to the main pane or releases an earlier fit. All surface changes go
     * into the provider's pending transaction.
     */
    public final void updateImeFitting(Object imeProvider) throws IllegalAccessException, InvocationTargetException {
        if (!Checks.areEqual(getFieldValue(imeProvider, "mDisplayId"), (Object) 0)) {
            return;
        }
        Context context = cachedContext;
        if (context == null) {
            Object wmService = getFieldValue(imeProvider, "mWmService");
            Object context2 = wmService != null ? getFieldValue(wmService, "mContext") : null;
            if (!(context2 instanceof Context)) {
                context2 = null;
            }
            context = (Context) context2;
            if (context != null) {
                cachedContext = context;
            } else {
                context = null;
            }
            if (context == null) {
                return;
            }
        }
        WorkspaceDesktopBridge workspaceDesktopBridge = WorkspaceDesktopBridge.INSTANCE;
        // geometry is null when the workspace is inactive. Rotation is not filtered here, unlike
        // in getMainGeometry, so relayoutImeForWorkspace, applyImeCrop and shouldFitImeToMain each
        // check it themselves.
        WorkspaceGeometry geometry = workspaceDesktopBridge.isWorkspaceActive(context) ? workspaceDesktopBridge.getGeometry() : null;
        if (fittingEnabled) {
            relayoutImeForWorkspace(imeProvider, geometry);
        }
        // Clearing surfaceLoggedOnce lets logImeSurfaceState log again in the next workspace
        // session.
        if (geometry == null) {
            surfaceLoggedOnce = false;
        } else if (fittingEnabled && StatusBarPinner.instance.isMiui()) {
            logImeSurfaceState(imeProvider);
        }
        boolean paneActive = geometry != null;
        // Edge detection makes the re-parent run once per transition. For example, false to true
        // on entry calls updateImeParent and notifies the insets controller, and nothing repeats
        // while the workspace stays active.
        if (imeParentAttached != paneActive) {
            Object reparentResult;
            try {
                invokeMethod(imeProvider, "updateImeParent");
                // Insets are re-announced after re-parenting; a missing controller only skips that
                // step.
                Object insetsStateController = ActivityTasks.INSTANCE.insetsStateControllerOf(imeProvider);
                reparentResult = Outcome.wrap(insetsStateController != null ? invokeMethod(insetsStateController, "notifyInsetsChanged") : null);
            } catch (Throwable th) {
                reparentResult = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            if (Outcome.isSuccess(reparentResult)) {
                Logger.instance.info("workspace_ime_surface", paneActive ? "Re-parented the input method to the display on workspace entry" : "Re-parented the input method back to the app task on workspace exit");
                if (paneActive && fittingEnabled) {
                    INSTANCE.logImeParent(imeProvider);
                }
            }
            Throwable th3 = Outcome.exceptionOrNull(reparentResult);
            if (th3 != null && !fittingFailureLogged) {
                fittingFailureLogged = true;
                Logger.instance.warn("workspace_ime_surface", "IME re-parent on workspace edge unavailable", th3);
            }
        }
        // Updated whether or not the re-parent succeeded, so a failed attempt is not retried until
        // the next transition.
        imeParentAttached = paneActive;
        // Nothing to apply or undo: there is no workspace, no fitted surface and no crop left from
        // earlier passes.
        if (geometry == null && fittedImeControl == null && lastImeSurfaces.isEmpty()) {
            return;
        }
        Object pendingTransaction = invokeMethod(imeProvider, "getPendingTransaction");
        if (!(pendingTransaction instanceof SurfaceControl.Transaction)) {
            pendingTransaction = null;
        }
        SurfaceControl.Transaction transaction = (SurfaceControl.Transaction) pendingTransaction;
        if (transaction == null) {
            return;
        }

        Object imeWindowsContainer = getImeContainer(imeProvider);
        Object imeSurface = imeWindowsContainer != null ? invokeMethod(imeWindowsContainer, "getSurfaceControl") : null;
        SurfaceControl imeSurface2 = (SurfaceControl) (imeSurface instanceof SurfaceControl ? imeSurface : null);

        // mImeLayeringTarget is preferred over mImeTarget. Together with the input and control
        // targets, up to three windows are checked, and the same task can be added more than once.
        Object imeTarget = getFieldValue(imeProvider, "mImeLayeringTarget");
        if (imeTarget == null) {
            imeTarget = getFieldValue(imeProvider, "mImeTarget");
        }
        List windowsToCheck = ListUtils.listOf(imeTarget, getFieldValue(imeProvider, "mImeInputTarget"), getFieldValue(imeProvider, "mImeControlTarget"));
        List tasks = new ArrayList<>();
        Iterator it = windowsToCheck.iterator();
        while (it.hasNext()) {
            Object win = it.next();
            Object task = null;
            if (win != null) {
                // Windows without a direct task reach it through their activity record.
                task = invokeMethod(win, "getTask");
                if (task == null) {
                    Object activityRecord = getFieldValue(win, "mActivityRecord");
                    if (activityRecord != null) {
                        task = invokeMethod(activityRecord, "getTask");
                    }
                }
            }
            if (task != null) {
                tasks.add(task);
            }
        }
        // Called on every pass that gets this far, including with null geometry, so crops from an
        // earlier pass are removed.
        applyImeCrop(imeProvider, geometry, tasks, transaction);

        // True when a fullscreen task fills the main pane below the top rows.
        boolean appOwnsMainPane = false;
        if (geometry != null && !tasks.isEmpty()) {
            Iterator it2 = tasks.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Object task2 = it2.next();
                // Matches a task with windowing mode 1 whose bounds equal (0, getMaxRows,
                // screenWidth, screenHeight) exactly. For example, with maxRows 300 on a 1080x2400
                // screen the bounds must equal Rect(0, 300, 1080, 2400).
                if (Checks.areEqual(invokeMethod(task2, "getWindowingMode"), (Object) 1) && Checks.areEqual(invokeMethod(task2, "getBounds"), new Rect(0, geometry.getMaxRows(), geometry.getScreenWidth(), geometry.getScreenHeight()))) {
                    appOwnsMainPane = true;
                    break;
                }
            }
        }
        boolean keyboardFollowsMain = geometry != null && WorkspaceDesktopBridge.INSTANCE.isKeyboardFollowsMain(context);
        // shouldImeAttachedToApp is read reflectively; anything other than Boolean.TRUE, including
        // a missing method, counts as false.
        if (geometry != null && shouldFitImeToMain(geometry, keyboardFollowsMain, imeSurface2 != null, Checks.areEqual(invokeMethod(imeProvider, "shouldImeAttachedToApp"), Boolean.TRUE), appOwnsMainPane)) {
            SurfaceControl control = imeSurface2;
            if (control != null) {
                // Applies a uniform scale of getDensityScale through setMatrix(dsdx, dtdx, dtdy,
                // dsdy), then offsets the surface. For example, a scale of 0.75 draws the keyboard
                // at three quarters size, placed at x = getHotseatCenterY and y = getMinOffset.
                getMatrixMethod().invoke(transaction, control, Float.valueOf(geometry.getDensityScale()), Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(geometry.getDensityScale()));
                transaction.setPosition(control, geometry.getHotseatCenterY(), geometry.getMinOffset());
                // Logs only when a different surface is fitted, not on every pass.
                if (fittedImeControl != control) {
                    Logger.instance.info("workspace_ime_surface", "Fitted the input method to the main pane keyboardFollowsMain=" + keyboardFollowsMain);
                }
                fittedImeControl = control;
                // Returning here keeps the release branch below from undoing the fit just applied.
                return;
            }
            Requirements.fail("Required value was null.");
            return;
        }
        // Release branch, reached whenever fitting does not apply. It restores the identity matrix
        // and origin position on a still-valid surface, and forgets the surface even when it is no
        // longer valid.
        SurfaceControl fitted = fittedImeControl;
        if (fitted != null) {
            if (fitted.isValid()) {
                SurfaceControl control2 = fitted;
                INSTANCE.getMatrixMethod().invoke(transaction, control2, Float.valueOf(1.0f), Float.valueOf(0.0f), Float.valueOf(0.0f), Float.valueOf(1.0f));
                transaction.setPosition(control2, 0.0f, 0.0f);
            }
            fittedImeControl = null;
            Logger.instance.info("workspace_ime_surface", "Released the input method fitting");
        }
    }

    /**
     * Fits only when every condition holds: a positive density scale, an input method surface,
     * rotation above 0 or keyboardFollowsMain, the framework not attaching the input method to the
     * app, and a task owning the main pane. For example, rotation 0 with keyboardFollowsMain false
     * never fits.
     */
    public final boolean shouldFitImeToMain(WorkspaceGeometry geometry, boolean keyboardFollowsMain, boolean imeSurfaceVisible, boolean shouldImeAttachedToApp, boolean mainWindowActiveFullscreen) {
        // Add-on panes always fit; pane 0 fits only when the keyboard follows the main pane.
        return geometry != null && geometry.getDensityScale() > 0.0f && imeSurfaceVisible && (geometry.getDisplayRotation() > 0 || keyboardFollowsMain) && !shouldImeAttachedToApp && mainWindowActiveFullscreen;
    }

    /**
     * Crops the child surfaces of the first full-screen task so they end above the keyboard with
     * rounded corners. It needs immersive geometry at rotation 0 and such a task; otherwise it
     * clears every crop left by earlier passes and resets its state. Surfaces cropped last time
     * but not this time get their crop and corner radius removed.
     */
    public final void applyImeCrop(Object windowManagerService, WorkspaceGeometry wsGeom, List tasks, SurfaceControl.Transaction t) {
        List previousSurfaces = lastImeSurfaces;
        if (wsGeom == null || !wsGeom.getImmersive() || wsGeom.getDisplayRotation() != 0) {
            clearImeCrops(previousSurfaces, t);
            lastImeSurfaces = ListUtils.emptyList();
            lastCropBottom = 0;
            return;
        }

        Iterator it = tasks.iterator();
        Object immersiveTask;
        // Stops at the first task with windowing mode 1 and bounds Rect(0, 0, screenWidth,
        // screenHeight); immersiveTask is null when none matches.
        do {
            if (!it.hasNext()) {
                immersiveTask = null;
                break;
            }
            immersiveTask = it.next();
        } while (!Checks.areEqual(INSTANCE.invokeMethod(immersiveTask, "getWindowingMode"), (Object) 1)
                || !Checks.areEqual(INSTANCE.invokeMethod(immersiveTask, "getBounds"), new Rect(0, 0, wsGeom.getScreenWidth(), wsGeom.getScreenHeight())));
        List list = immersiveTask != null ? collectChildSurfaces(immersiveTask) : null;
        if (list == null) {
            list = ListUtils.emptyList();
        }
        if (list.isEmpty()) {
            clearImeCrops(previousSurfaces, t);
            lastImeSurfaces = ListUtils.emptyList();
            lastCropBottom = 0;
            return;
        }

        Rect keyboardFrame = getImeFrameRect(windowManagerService);
        Context context = cachedContext;
        Resources resources;
        DisplayMetrics displayMetrics;
        float density;
        // Density comes from the cached context's display metrics, otherwise from the system
        // resources, and is used to turn dp into pixels.
        if (context != null && (resources = context.getResources()) != null
                && (displayMetrics = resources.getDisplayMetrics()) != null) {
            density = displayMetrics.density;
        } else {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        // A 12 dp gap between the crop and the keyboard top, for example 36 px at density 3.
        int roundToInt = MathUtils.roundToInt(12.0f * density);
        // This flag chooses between the immersive and the regular inset, center and scale
        // throughout the crop calculation.
        boolean isImmersiveEnabled = NextepProperties.instance.isMagnificationEnabled();
        int cropBottom = computeImeCropBottom(wsGeom, keyboardFrame != null ? Integer.valueOf(keyboardFrame.top) : null, roundToInt, isImmersiveEnabled);
        // The top edge is getImmersiveInset when the flag is set, otherwise getTopInset; the left
        // and right edges come from getNavigationLeft and getContentEnd.
        Rect cropRect = new Rect(wsGeom.getNavigationLeft(), isImmersiveEnabled ? wsGeom.getImmersiveInset() : wsGeom.getTopInset(), wsGeom.getContentEnd(), cropBottom);
        // A 20 dp radius is divided by the surface's scale so it still looks 20 dp after scaling.
        // For example, 60 px at density 3 and scale 0.75 gives 80.
        float cornerScale = computeCornerScale(MathUtils.roundToInt(20.0f * density), isImmersiveEnabled ? wsGeom.getContentScale() : wsGeom.getDensityScale());
        for (SurfaceControl surface : (List<SurfaceControl>) list) {
            t.setCrop(surface, cropRect);
            // Corner rounding is best-effort; failures are ignored.
            try {
                Method method = INSTANCE.getCornerRadiusMethod();
                Outcome.wrap(method != null ? method.invoke(t, surface, Float.valueOf(cornerScale)) : null);
            } catch (Throwable th) {
                Outcome.wrap(ResultUtils.wrapFailure(th));
            }
        }
        // Surfaces from the last pass that are not cropped now are reset; those still in list keep
        // their new crop.
        clearImeCrops(subtractLists(previousSurfaces, list), t);
        if (lastCropBottom != cropBottom) {
            Logger.instance.info("workspace_ime_surface", "Cropped the immersive main task bottom=" + cropBottom + " keyboardTop=" + (keyboardFrame != null ? keyboardFrame.top : 0));
            lastCropBottom = cropBottom;
        }
        lastImeSurfaces = list;
    }

    /**
     * Maps the keyboard top into the task's unscaled space. It subtracts the margin and
     * getSidebarCenter (flag set) or getMainCenterY, divides by the matching scale, then clamps to
     * the range from top inset + 1 to contentBottom. For example, keyboardTop 1600, margin 36,
     * getMainCenterY 400 and scale 0.8 give (1600-36-400)/0.8 = 1455, lowered to contentBottom if
     * that is smaller. With no visible keyboard the crop reaches contentBottom; Kotlin's coerceIn
     * throws if top + 1 exceeds contentBottom.
     */
    public final int computeImeCropBottom(WorkspaceGeometry wsGeom, Integer keyboardTop, int margin, boolean isImmersive) {
        int contentBottom = wsGeom.getContentBottom();
        int top;
        if (isImmersive) {
            top = wsGeom.getImmersiveInset();
        } else {
            top = wsGeom.getTopInset();
        }
        if (keyboardTop == null) {
            return contentBottom;
        }
        int bottom = MathUtils.roundToInt(((keyboardTop.intValue() - margin) - (isImmersive ? wsGeom.getSidebarCenter() : wsGeom.getMainCenterY())) / (isImmersive ? wsGeom.getContentScale() : wsGeom.getDensityScale()));
        return kotlin.ranges.RangesKt.coerceIn(bottom, top + 1, contentBottom);
    }

    /**
     * Converts a screen-space radius into the surface's space. A zero or negative scale leaves the
     * radius unchanged instead of dividing by it.
     */
    public final float computeCornerScale(float physicalRadius, float targetScale) {
        if (targetScale > 0.0f) {
            return physicalRadius / targetScale;
        }
        return physicalRadius;
    }

    /**
     * Removes the crop and the corner radius from each surface that is still valid; surfaces that
     * are no longer valid are skipped.
     */
    public final void clearImeCrops(List surfaces, SurfaceControl.Transaction t) {
        List liveSurfaces = new ArrayList();
        Iterator it = surfaces.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            if (((SurfaceControl) element).isValid()) {
                liveSurfaces.add(element);
            }
        }

        for (Object element : liveSurfaces) {
            SurfaceControl surface = (SurfaceControl) element;
            t.setCrop(surface, null);
            try {
                Method method = INSTANCE.getCornerRadiusMethod();
                // 0.0f is boxed to a Float for invoke; a missing setCornerRadius method just
                // leaves the radius as it is.
                Outcome.wrap(method != null ? method.invoke(t, surface, 0.0f) : null);
            } catch (Throwable th) {
                Outcome.wrap(ResultUtils.wrapFailure(th));
            }
        }
    }

    /**
     * Collects the surfaces of the container's direct children through getChildCount and
     * getChildAt, keeping only valid ones. A missing or non-Integer count yields an empty list.
     */
    public final List collectChildSurfaces(Object container) {
        Object countObj = invokeMethod(container, "getChildCount");
        Integer childCount = countObj instanceof Integer ? (Integer) countObj : null;
        Iterable indices = kotlin.ranges.RangesKt.until(0, childCount != null ? childCount.intValue() : 0);
        List surfaces = new ArrayList();
        Iterator it = indices.iterator();
        while (it.hasNext()) {
            Object child = INSTANCE.invokeMethod(container, "getChildAt", Integer.valueOf(((kotlin.collections.IntIterator) it).nextInt()));
            Object childSurface = child != null ? INSTANCE.invokeMethod(child, "getSurfaceControl") : null;
            SurfaceControl surface = childSurface instanceof SurfaceControl ? (SurfaceControl) childSurface : null;
            if (surface != null) {
                surfaces.add(surface);
            }
        }

        List liveSurfaces = new ArrayList();
        for (Object element : surfaces) {
            if (((SurfaceControl) element).isValid()) {
                liveSurfaces.add(element);
            }
        }
        return liveSurfaces;
    }

    /**
     * Sets the flag and logs once; applyRelativeLayer also sets this flag, which silences the log
     * here.
     */
    public final void layerAsDisplayChild() {
        if (layeredAsDisplayChild) {
            return;
        }
        layeredAsDisplayChild = true;
        Logger.instance.info("workspace_ime_layer", "Layered the input method as a plain display child for the workbench");
    }

    // Logs the IME container's layer state once per workspace session.
    public final void logImeSurfaceState(Object imeProvider) {
        // Needs a visible input method frame; without one the log is left for a later pass.
        if (surfaceLoggedOnce || getImeFrameRect(imeProvider) == null) {
            return;
        }
        surfaceLoggedOnce = true;
        Object container = invokeMethod(imeProvider, "getImeContainer");
        if (container == null) {
            container = getFieldValue(imeProvider, "mImeWindowsContainer");
            if (container == null) {
                return;
            }
        }

        String parent = getParentClassName(container);
        if (parent == null) {
            parent = "unknown";
        }

        Object layer = getFieldValue(container, "mLastLayer");
        boolean relative = getFieldValue(container, "mLastRelativeToLayer") != null;

        // Takes the first non-null value among mLastCrop and mLastClipRect; the result is null
        // when neither field exists or both hold null.
        Object crop = null;
        Iterator it = cropFieldNames.iterator();
        while (true) {
            if (!it.hasNext()) {
                crop = null;
                break;
            }
            crop = INSTANCE.getFieldValue(container, (String) it.next());
            if (crop != null) {
                break;
            }
        }

        Logger.instance.info("workspace_ime_layer", "vivo ime surface: parent=" + parent + " layer=" + layer + " relative=" + relative + " crop=" + crop);
    }

    /**
     * Returns null when the parent cannot be found, so callers can tell an unknown parent from a
     * parent that is not a task.
     */
    public final Boolean isImeParentTask(Object container) {
        String parentName = getParentClassName(container);
        if (parentName == null) {
            return null;
        }
        return isTaskOrActivityName(parentName);
    }

    /**
     * Prefers getParent(), then the mParent field, and returns the parent's runtime class name.
     */
    public final String getParentClassName(Object container) {
        Object parent = invokeMethod(container, "getParent");
        if (parent == null) {
            parent = getFieldValue(container, "mParent");
        }
        if (parent != null) {
            return parent.getClass().getName();
        }
        return null;
    }

    /**
     * Compares only the part after the last '.', so a nested class keeps its '$' suffix:
     * 'TaskFragment' and 'ActivityRecord' match, while 'DisplayArea$Tokens' does not. Any name
     * starting with 'Task', such as 'TaskDisplayArea', also matches.
     */
    public final boolean isTaskOrActivityName(String className) {
        String simpleName;
        if (className != null && (simpleName = StringHelpers.substringAfterLast$default(className, '.', null, 2, null)) != null) {
            return Checks.areEqual(simpleName, "Task") || Checks.areEqual(simpleName, "ActivityRecord") || StringHelpers.startsWith$default(simpleName, "Task", false, 2, null) || StringHelpers.startsWith$default(simpleName, "TaskFragment", false, 2, null) || StringHelpers.startsWith$default(simpleName, "ActivityRecord", false, 2, null);
        }
        return false;
    }

    /**
     * Returns the frame of the first visible insets source whose type equals
     * WindowInsets.Type.ime(), read from the provider's insets state controller. That first source
     * decides: an empty frame returns null without checking the remaining sources. Any missing
     * step also gives null.
     */
    public final Rect getImeFrameRect(Object imeProvider) {
        Object insetsStateController = ActivityTasks.INSTANCE.insetsStateControllerOf(imeProvider);
        if (insetsStateController == null) {
            return null;
        }

        Object imeInsetsState = invokeMethod(insetsStateController, "getInsetsState");
        if (imeInsetsState == null) {
            imeInsetsState = getFieldValue(insetsStateController, "mState");
            if (imeInsetsState == null) {
                return null;
            }
        }

        Object sourceSizeValue = invokeMethod(imeInsetsState, "sourceSize");
        Integer sourceSize = sourceSizeValue instanceof Integer ? (Integer) sourceSizeValue : null;
        if (sourceSize == null) {
            return null;
        }
        int i = sourceSize.intValue();

        for (int i2 = 0; i2 < i; i2++) {
            Object source = invokeMethod(imeInsetsState, "sourceAt", Integer.valueOf(i2));
            // Boxed comparison: getType() must return an Integer equal to ime(), and isVisible()
            // must return exactly Boolean.TRUE.
            if (source != null && Checks.areEqual(invokeMethod(source, "getType"), WindowInsets.Type.ime()) && Checks.areEqual(invokeMethod(source, "isVisible"), Boolean.TRUE)) {
                Object frame = invokeMethod(source, "getFrame");
                if (frame != null) {
                    // Copied so the caller gets a Rect independent of the framework's own
                    // instance.
                    return new Rect((Rect) frame);
                }

                // Older builds fill a caller-supplied rect instead of returning one.
                Rect rect = new Rect();
                // Uses a different cache key from the zero-argument lookup, because invokeMethod
                // keys its cache by argument count.
                Object objectFrameTarget = invokeMethod(source, "getFrame", rect);
                Rect rect2 = objectFrameTarget instanceof Rect ? (Rect) objectFrameTarget : null;
                if (rect2 == null) {
                    rect2 = rect;
                }
                if (!rect2.isEmpty()) {
                    return rect2;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Reflected Transaction.setMatrix(SurfaceControl, float, float, float, float);
     * findMatrixMethod rethrows if that method is not declared.
     */
    public final Method getMatrixMethod() {
        return (Method) matrixMethodLazy.getValue();
    }

    public static Method findMatrixMethod() {
        try {
            Class cls = SurfaceControl.Transaction.class;
            Class<?> cls2 = Float.TYPE;
            Method method = cls.getDeclaredMethod("setMatrix", new Class[]{SurfaceControl.class, cls2, cls2, cls2, cls2});
            method.setAccessible(true);
            return method;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final Method getCornerRadiusMethod() {
        return (Method) cornerRadiusMethodLazy.getValue();
    }

    /**
     * Scans public methods for the first setCornerRadius that takes two parameters. Returns null
     * when there is none, which callers treat as skipping the radius.
     */
    public static Method findCornerRadiusMethod() {
        Method[] methods = SurfaceControl.Transaction.class.getMethods();
        int length = methods.length;
        int i = 0;
        Method method;
        while (true) {
            if (i >= length) {
                method = null;
                break;
            }
            method = methods[i];
            if (Checks.areEqual(method.getName(), "setCornerRadius") && method.getParameterCount() == 2) {
                break;
            }
            i++;
        }
        if (method != null) {
            method.setAccessible(true);
            return method;
        }
        return null;
    }

    public final Method getRelativeLayerMethod() {
        return (Method) relativeLayerMethodLazy.getValue();
    }

    /**
     * Unlike the corner-radius lookup, a missing setRelativeLayer is rethrown rather than turned
     * into null.
     */
    public static Method findRelativeLayerMethod() {
        try {
            Method method = SurfaceControl.Transaction.class.getMethod("setRelativeLayer", new Class[]{SurfaceControl.class, SurfaceControl.class, Integer.TYPE});
            method.setAccessible(true);
            return method;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Hooks DisplayContent.prepareSurfaces() with ImeFitHooker; any lookup or hook failure is
     * rethrown unchecked to the caller.
     */
    public final void hookPrepareSurfaces(XposedModule module, ClassLoader classLoader) {
        try {
            Method declaredMethod = classLoader.loadClass("com.android.server.wm.DisplayContent").getDeclaredMethod("prepareSurfaces", new Class[0]);
            declaredMethod.setAccessible(true);
            module.hook(declaredMethod).intercept(HookFactory.hook("workspace_ime_surface", new ImeFitHooker()));
            Logger.instance.info("workspace_ime_surface", "Installed input method fitting for the shortened main canvas");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Finds assignRelativeLayerForIme on DisplayContent or a superclass, taking the first match
     * whose last parameter is a Transaction, and hooks it with ImeLayerHooker. If no such method
     * exists, Requirements.fail is reached and its failure is rethrown to the caller.
     */
    public final void hookAssignRelativeLayer(XposedModule module, ClassLoader classLoader) {
        try {
            Class clsLoadClass = classLoader.loadClass("com.android.server.wm.DisplayContent");
            Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(clsLoadClass, c -> superclassForLayerHook((Class) c)),
                    c -> declaredMethodsForLayerHook((Class) c)).iterator();
            Method method;
            while (true) {
                if (!iterator.hasNext()) {
                    method = null;
                    break;
                }
                method = (Method) iterator.next();
                if (!Checks.areEqual(method.getName(), "assignRelativeLayerForIme")) {
                    continue;
                }
                Class[] parameterTypes = method.getParameterTypes();
                if (Checks.areEqual(ArrayOps.last(parameterTypes), SurfaceControl.Transaction.class)) {
                    break;
                }
            }
            if (method != null) {
                method.setAccessible(true);
                Object deoptResult;
                try {
                    // Only methods declared on DisplayContent itself are deoptimized, so their
                    // calls reach the hooked method rather than an inlined copy. A failure here is
                    // only logged, and the hook is still installed.
                    Method[] declaredMethods = clsLoadClass.getDeclaredMethods();
                    List destination = new ArrayList();
                    for (Method candidate : declaredMethods) {
                        if (Checks.areEqual(candidate.getName(), "assignChildLayers") || Checks.areEqual(candidate.getName(), "updateImeParent")) {
                            destination.add(candidate);
                        }
                    }
                    for (Object element : destination) {
                        module.deoptimize((Method) element);
                    }
                    deoptResult = Outcome.wrap(UnitValue.INSTANCE);
                } catch (Throwable th) {
                    deoptResult = Outcome.wrap(ResultUtils.wrapFailure(th));
                }
                Throwable deoptFailure = Outcome.exceptionOrNull(deoptResult);
                if (deoptFailure != null) {
                    Logger.instance.warn("workspace_ime_layer", "IME layer deoptimization unavailable", deoptFailure);
                }
                module.hook(method).intercept(HookFactory.hook("workspace_ime_surface", new ImeLayerHooker()));
                Logger scope = Logger.instance;
                String simpleName = clsLoadClass.getSimpleName();
                String name = method.getName();
                Class[] parameterTypes = method.getParameterTypes();
                // Logs the simple name of DisplayContent even when the method was found in a
                // superclass, followed by the parameter simple names, e.g.
                // "#assignRelativeLayerForIme(Transaction)" for a one-parameter match.
                scope.info("workspace_ime_layer", "Installed display-level input method layering via " + simpleName + "#" + name + "("
                        + ArrayOps.joinToString(parameterTypes, null, null, null, 0, null, c -> simpleNameOf((Class) c), 31, null) + ")");
                return;
            }
            Requirements.fail("No DisplayContent#assignRelativeLayerForIme");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Searches the root's class and its superclasses for forAllWindows(Consumer, boolean) and
     * stores the first match in forAllWindowsMethod. A miss is not cached, so every later call
     * searches again.
     */
    public final Method findForAllWindowsMethod(Object root) {
        Method cached = forAllWindowsMethod;
        if (cached != null) {
            return cached;
        }
        Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(root.getClass(), c -> superclassForWindowWalk((Class) c)),
                c -> declaredMethodsForWindowWalk((Class) c)).iterator();
        Method candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = (Method) iterator.next();
        } while (!Checks.areEqual(candidate.getName(), "forAllWindows") || candidate.getParameterTypes().length != 2
                || !Checks.areEqual(candidate.getParameterTypes()[0], Consumer.class)
                || !Checks.areEqual(candidate.getParameterTypes()[1], Boolean.TYPE));
        Method fresh = candidate;
        if (fresh != null) {
            fresh.setAccessible(true);
            forAllWindowsMethod = fresh;
            return fresh;
        }
        return null;
    }

    /**
     * The read fills fieldCache for this class and name, and the write then uses the cached Field.
     * A field that does not exist is skipped silently.
     */
    public final void setFieldValue(Object obj, String str, Object obj2) throws IllegalAccessException {
        getFieldValue(obj, str);
        String str2 = new StringBuilder(obj.getClass().getName()).append("#").append(str).toString();
        Optional optional = (Optional) fieldCache.get(str2);
        if (optional != null) {
            Field fld = (Field) optional.orElse(null);
            if (fld != null) {
                fld.set(obj, obj2);
            }
        }
    }

    /**
     * Finds the first field named str walking up from the runtime class, makes it accessible and
     * caches it under "ClassName#name". Later lookups of a missing field return null without
     * searching again, and putIfAbsent keeps the entry stored by whichever thread got there first.
     */
    public final Object getFieldValue(Object obj, String str) {
        try {
            String str2 = new StringBuilder(obj.getClass().getName()).append("#").append(str).toString();
            Object cachedEntry = fieldCache.get(str2);
            if (cachedEntry == null) {
                Field found = (Field) SequenceOps.firstOrNull(SequenceOps.mapNotNull(
                        Sequences.generateSeededSequence(obj.getClass(), c -> superclassForFieldLookup((Class) c)),
                        c -> findDeclaredField(str, (Class) c)));
                if (found != null) {
                    found.setAccessible(true);
                }
                Optional optional = Optional.ofNullable(found);
                cachedEntry = fieldCache.putIfAbsent(str2, optional);
                if (cachedEntry == null) {
                    cachedEntry = optional;
                }
            }
            Field field = (Field) ((Optional) cachedEntry).orElse(null);
            if (field != null) {
                return field.get(obj);
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Keeps the elements of list that are absent from list2, compared with equals and in their
     * original order: [a, b, c] minus [b] gives [a, c].
     */
    public final List subtractLists(List list, List list2) {
        List exclusive = new ArrayList();
        for (Object element : list) {
            if (!list2.contains(element)) {
                exclusive.add(element);
            }
        }
        return exclusive;
    }

    /**
     * Matches windows from com.android.systemui with window type 2002 whose title contains the
     * marker string; a null title never matches.
     */
    public final boolean isWorkspaceOverlayWindow(String packageName, int type, String title) {
        return Checks.areEqual(packageName, "com.android.systemui") && type == 2002 && title != null
                && StringHelpers.contains$default(title, "NeXtep", false, 2, null);
    }

    // Looks up a method by name and argument count along the class hierarchy and invokes it.
    public final Object invokeMethod(Object target, String name, Object... args) {
        try {
            // The key is class name, method name and argument count, e.g. "Foo.getTask/0".
            // Overloads with the same count share one key, and the first found in the walk is
            // used, so argument types are not checked before invoke.
            String key = new StringBuilder(target.getClass().getName()).append(".").append(name).append("/").append(args.length).toString();
            Object cachedEntry = methodCache.get(key);
            if (cachedEntry == null) {
                Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(target.getClass(), c -> superclassForMethodLookup((Class) c)),
                        c -> declaredMethodsForMethodLookup((Class) c)).iterator();
                Method found;
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = (Method) iterator.next();
                } while (!Checks.areEqual(found.getName(), name) || found.getParameterCount() != args.length);
                if (found != null) {
                    found.setAccessible(true);
                }
                Optional optional = Optional.ofNullable(found);
                cachedEntry = methodCache.putIfAbsent(key, optional);
                if (cachedEntry == null) {
                    cachedEntry = optional;
                }
            }
            Method method = (Method) ((Optional) cachedEntry).orElse(null);
            if (method != null) {
                // An exception thrown by the target arrives as an InvocationTargetException and
                // sneakyThrow rethrows it as is. A missing method returns null, the same as a
                // method that returns null.
                return method.invoke(target, Arrays.copyOf(args, args.length));
            }
            return null;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Rethrows any Throwable unchecked. It is declared to return RuntimeException so callers can
     * write throw sneakyThrow(th), but it never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
