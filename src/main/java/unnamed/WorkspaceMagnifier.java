/*
 * Scales display 0 of the system server into a workspace area. It hooks window-manager internals
 * through the libxposed API and drives them with a MagnificationSpec built from
 * WorkspaceDesktopBridge geometry. installHooks resolves the needed methods and fields once, and
 * the DisplayContent.prepareSurfaces hook then reconciles on each pass: it submits a TransformSpec
 * to the shared SpecTransitionController and applies whatever change comes back. The other hooks
 * mostly record events in static state: transition finishes, moves of magnified containers,
 * keyguard changes and shade changes set pendingReason so the next pass re-applies. The
 * shouldMagnify hook decides magnification per window, and the resetSurfaceTransform hook
 * re-scales surfaces inside finish transactions. The shade window's crop and corner radius are
 * refreshed whenever the display applies or clears its spec.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.SurfaceControl;
import android.view.WindowManager;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds all state in static fields that the hook callbacks share. Most are volatile or concurrent,
 * so a value written by one hook is seen by the others. INSTANCE exists so the instance helpers
 * can be reached from static code and from the hook lambdas.
 */
public final class WorkspaceMagnifier {
    /**
     * Mirrors stateHolder's current spec after each prepareSurfaces pass. While it is null, the
     * finish, reset, move and collect hooks do nothing beyond calling the original method.
     */
    public static volatile SpecTransitionController.TransformSpec magnifyState;
    /**
     * Holds the last answer the shouldMagnify hook gave for the window in lastMagnifiedWindow.
     * applyMagnificationToSurfaces treats it as one of two signs that this window is magnified and
     * needs a crop.
     */
    public static volatile boolean shouldMagnify;
    /**
     * Holds the keyguard state seen on the previous prepareSurfaces pass, so a change between
     * passes can be detected. Unlike its neighbours it is not volatile, and only that hook reads
     * or writes it.
     */
    public static boolean keyguardShowing;
    /**
     * Holds the corner radius last sent with the shade window's crop, not a scale. Together with
     * lastCrop it lets applyMagnificationToSurfaces skip sending identical values.
     */
    public static volatile float lastScale;
    /**
     * One-shot flag so logImeWindow logs only the first input-method window it is given. The
     * prepareSurfaces hook clears it when a change with reason "entry" is applied.
     */
    public static volatile boolean imeReported;
    /**
     * Text naming the cause of the next forced re-apply. The finish, move and prepareSurfaces
     * hooks write it. When it is non-null, the prepareSurfaces hook forces its submit, and if no
     * change results, it re-applies the current spec and then clears the reason.
     */
    public static volatile String pendingReason;
    /**
     * Whether the tracked window's attributes passed isFlagSet on the last prepareSurfaces pass.
     * Open also forces the submit on every pass, not only when it flips.
     */
    public static volatile boolean shadeOpen;
    /**
     * Weak reference to the most recent window of type 2040 seen by the shouldMagnify hook, so a
     * removed window can still be garbage-collected. The crop code and the shade check read it.
     */
    public static volatile WeakReference lastMagnifiedWindow;
    /**
     * Reflective handle to WindowContainer.mLastSurfacePosition, assigned only when the
     * resetSurfaceTransform hook installs. While it is null, clearFinishMagnifications moves
     * restored surfaces to (0, 0).
     */
    public static volatile Field lastSurfacePosition;
    /**
     * The display-0 DisplayContent recorded on every prepareSurfaces pass. The reset hook falls
     * back to the global spec only for this exact container.
     */
    public static volatile Object magnifiedDisplay;
    /**
     * One-shot flag so the shade crop is logged once per "entry" change.
     */
    public static volatile boolean magnifyLogged;
    /**
     * Crop last sent to the shade window's surface, or null when none was sent or tracking moved
     * to another window.
     */
    public static volatile Rect lastCrop;
    public static final WorkspaceMagnifier INSTANCE = new WorkspaceMagnifier();
    /**
     * Timed by SystemClock.uptimeMillis through uptimeMillis. The prepareSurfaces hook gives it
     * each new spec and applies only the changes it returns.
     */
    public static final SpecTransitionController stateHolder = new SpecTransitionController(WorkspaceMagnifier::uptimeMillis);
    /**
     * Counts re-applies so that only the first 50 are logged; the count is never reset.
     */
    public static final AtomicInteger reappliedCount = new AtomicInteger();
    /**
     * Counts finish-transaction magnifications so that only the first 50 are logged.
     */
    public static final AtomicInteger appliedCount = new AtomicInteger();
    // Surfaces magnified inside a finish transaction, mapped to their container
    public static final ConcurrentHashMap finishSurfaces = new ConcurrentHashMap<>();
    /**
     * Window types already logged by the collect hook, so each type is reported once. It is
     * cleared on an "entry" change.
     */
    public static final ConcurrentHashMap.KeySetView collectedWindowTypes = ConcurrentHashMap.newKeySet();
    /**
     * Resolves the hidden setMatrix method on first access through getMatrixMethod rather than at
     * class load.
     */
    public static final LazyValue matrixMethodHolder = FlowFactory.createFlow(WorkspaceMagnifier::createMatrixMethod);
    /**
     * Counts finish transactions skipped for layers without a spec, so that only the first 50 are
     * logged.
     */
    public static final AtomicInteger skippedCount = new AtomicInteger();
    // Input method window types that are never magnified
    public static final Set imeWindowTypes = StatusBarPinner.instance.isMiui()
            ? SetFactory.setOf(new Integer[]{Integer.valueOf(2011), Integer.valueOf(2012)}) : SetFactory.emptySet();

    /**
     * Static entry point the prepareSurfaces hook uses to reach applySpec.
     */
    public static final void invokeApplySpec(Method applySpecMethod, Method applySpecLocked, Field wmServiceField,
            DialogHolder lastSpec, Object displayContent, Object spec)
            throws IllegalAccessException, InvocationTargetException {
        applySpec(applySpecMethod, applySpecLocked, wmServiceField, lastSpec, displayContent, spec);
    }

    /**
     * One step of readGetter's upward walk: the methods a single class declares, wrapped as a
     * sequence.
     */
    public static ElementIterable declaredMethodsOf(Class type) {
        Method[] declaredMethods = type.getDeclaredMethods();
        return ArrayHelpers.asSequence(declaredMethods);
    }

    public static final void setImeReported(boolean imeReported) {
        WorkspaceMagnifier.imeReported = imeReported;
    }

    /**
     * Looks up the hidden SurfaceControl.Transaction.setMatrix(SurfaceControl, float, float,
     * float, float) and makes it accessible. Any lookup failure is rethrown unchecked, so the
     * first getMatrixMethod call fails with it.
     */
    public static Method createMatrixMethod() {
        try {
            Class<Float> floatType = float.class;
            Method declaredMethod = SurfaceControl.Transaction.class.getDeclaredMethod("setMatrix",
                    SurfaceControl.class, floatType, floatType, floatType, floatType);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final Set getImeWindowTypes() {
        return imeWindowTypes;
    }

    public static final AtomicInteger appliedCounter() {
        return appliedCount;
    }

    public static final Method matrixMethodOf(WorkspaceMagnifier magnifier) {
        return magnifier.getMatrixMethod();
    }

    public static final ConcurrentHashMap.KeySetView collectedTypes() {
        return collectedWindowTypes;
    }

    /**
     * Static bridge to isFlagSet, used by the prepareSurfaces hook for its shade check.
     */
    public static final boolean checkFlagSet(WorkspaceMagnifier magnifier, WindowManager.LayoutParams params) {
        return magnifier.isFlagSet(params);
    }

    /**
     * Next step of readField's walk up the class hierarchy. Object's superclass is null.
     */
    public static Class superclassForFieldLookup(Class type) {
        return type.getSuperclass();
    }

    /**
     * Probe body built by buildKeyguardCheck. It reaches the KeyguardController through mWmService
     * and then mAtmService, and reports active when any collected state method returns true. An
     * empty method list would report false, but buildKeyguardCheck never builds one.
     */
    public static boolean isKeyguardActive(Field keyguardControllerField, Field atmServiceField, Field wmServiceField,
            List stateMethods, Object displayContent) {
        Object outcome;
        try {
            // The chain starts from any WindowContainer, so both a DisplayContent and a
            // WindowState can be passed as displayContent.
            Object keyguardController = keyguardControllerField.get(atmServiceField.get(wmServiceField.get(displayContent)));
            boolean active = false;
            for (Object method : stateMethods) {
                // Each state method takes an int argument, given 0 here. A non-Boolean return
                // counts as false.
                if (Equality.areEqual(((Method) method).invoke(keyguardController, 0), Boolean.TRUE)) {
                    active = true;
                    break;
                }
            }
            outcome = Outcome.wrap(active);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // An unreadable keyguard state counts as locked
        return (Boolean) (Outcome.isFailure(outcome) ? Boolean.TRUE : outcome);
    }

    /**
     * Static bridge so the prepareSurfaces hook can clear finish-transaction magnifications.
     */
    public static final void clearFinishMagnificationsOf(WorkspaceMagnifier magnifier)
            throws IllegalAccessException, InvocationTargetException {
        magnifier.clearFinishMagnifications();
    }

    /**
     * One step of readField's upward walk: the fields a single class declares, wrapped as a
     * sequence.
     */
    public static ElementIterable declaredFieldsOf(Class type) {
        Field[] declaredFields = type.getDeclaredFields();
        return ArrayHelpers.asSequence(declaredFields);
    }

    /**
     * Used by the parent walk in applyMagnificationToSurfaces. Reflection failures are rethrown
     * unchecked and end that crop update through its outer catch.
     */
    public static Object invokeGetter(Method getter, Object target) {
        try {
            return getter.invoke(target);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final ConcurrentHashMap finishSurfaceMap() {
        return finishSurfaces;
    }

    /**
     * Entry point for the applyMagnificationSpec and clearMagnificationSpec hooks, so both refresh
     * the shade crop in the transaction the display is using.
     */
    public static final void applyShadeCrop(Method getSurfaceControl, Method getParent, Field lastSpecField,
            Field attrsField, Method setCornerRadius, Object displayContent, SurfaceControl.Transaction transaction) {
        applyMagnificationToSurfaces(getSurfaceControl, getParent, lastSpecField, attrsField, setCornerRadius,
                displayContent, transaction);
    }

    public static final void setKeyguardShowing(boolean keyguardShowing) {
        WorkspaceMagnifier.keyguardShowing = keyguardShowing;
    }

    /**
     * Filter for the ancestor walk. It compares by identity, so only the display object itself is
     * dropped.
     */
    public static boolean isNotDisplay(Object displayContent, Object container) {
        return container != displayContent;
    }

    public static final boolean isShadeOpen() {
        return shadeOpen;
    }

    public static final void setPendingReason(String reason) {
        pendingReason = reason;
    }

    public static final void setMagnifyLogged(boolean magnifyLogged) {
        WorkspaceMagnifier.magnifyLogged = magnifyLogged;
    }

    public static final SpecTransitionController.TransformSpec getMagnifyState() {
        return magnifyState;
    }

    public static final AtomicInteger skippedCounter() {
        return skippedCount;
    }

    public static final void setMagnifiedDisplay(Object displayContent) {
        magnifiedDisplay = displayContent;
    }

    public static final String getPendingReason() {
        return pendingReason;
    }

    public static final void setLastMagnifiedWindow(WeakReference lastMagnifiedWindow) {
        WorkspaceMagnifier.lastMagnifiedWindow = lastMagnifiedWindow;
    }

    public static final AtomicInteger reappliedCounter() {
        return reappliedCount;
    }

    /**
     * Crops the tracked window's surface and rounds its corners in the given transaction. It acts
     * only when lastMagnifiedWindow still holds a window with a SurfaceControl. The window counts
     * as magnified if it or any ancestor below the display has mLastMagnificationSpec set, or if
     * shouldMagnify was true. A crop is computed only when geometry and magnifyState both exist;
     * otherwise crop is null and the radius 0. Identical crop and radius are not re-sent.
     */
    public static final void applyMagnificationToSurfaces(Method getSurfaceControl, Method getParent,
            Field lastSpecField, Field attrsField, Method setCornerRadius, Object displayContent,
            SurfaceControl.Transaction transaction) {
        try {
            // Reads the volatile reference once, so a concurrent setLastMagnifiedWindow cannot
            // swap the window mid-call.
            Reference windowRef = lastMagnifiedWindow;
            if (windowRef != null) {
                Object window = windowRef.get();
                if (window != null) {
                    Object surfaceObject = getSurfaceControl.invoke(window);
                    SurfaceControl surface;
                    if (surfaceObject instanceof SurfaceControl) {
                        surface = (SurfaceControl) surfaceObject;
                    } else {
                        surface = null;
                    }
                    if (surface != null) {
                        WorkspaceGeometry geometry = WorkspaceDesktopBridge.INSTANCE.getGeometry();
                        // The window and its parents below the display
                        Iterator ancestors = SequenceOps.filter(
                                Sequences.generateSeededSequence(window, current -> invokeGetter(getParent, current)),
                                current -> isNotDisplay(displayContent, current)).iterator();
                        boolean viaAncestor;
                        // Stops at the first container carrying a spec. If none is found,
                        // viaAncestor is false.
                        while (true) {
                            if (!ancestors.hasNext()) {
                                viaAncestor = false;
                                break;
                            }
                            if (lastSpecField.get(ancestors.next()) != null) {
                                viaAncestor = true;
                                break;
                            }
                        }
                        Rect crop;
                        if (geometry != null && magnifyState != null && (viaAncestor || shouldMagnify)) {
                            crop = INSTANCE.computeShadeCrop(geometry);
                            Object attrs = attrsField.get(window);
                            WindowManager.LayoutParams params;
                            if (attrs instanceof WindowManager.LayoutParams) {
                                params = (WindowManager.LayoutParams) attrs;
                            } else {
                                params = null;
                            }
                            if (params != null && INSTANCE.isFlagSet(params)) {
                                // When isFlagSet holds, the crop top is kept at or below the
                                // status bar height. For example, a computed top of 20 with a
                                // status bar height of 60 becomes 60.
                                crop.top = Math.max(crop.top, geometry.getStatusBarHeight());
                            }
                        } else {
                            crop = null;
                        }
                        float radius;
                        if (crop != null) {
                            float paneCorner = WorkspaceDesktopBridge.INSTANCE.getPaneCorner();
                            // The radius is divided by the content scale in the same way the crop
                            // coordinates are. For example, a pane corner of 24 at scale 0.8 gives
                            // 30.
                            radius = paneCorner / geometry.getContentScale();
                        } else {
                            radius = 0.0F;
                        }
                        // Logs only once per "entry" change, and only while magnification is
                        // active.
                        if (magnifyState != null && !magnifyLogged) {
                            magnifyLogged = true;
                            Logger.instance.info("workspace_magnification",
                                    "Shade crop=" + crop + " viaAncestor=" + viaAncestor + " shouldMagnify=" + shouldMagnify);
                        }
                        // Example: a new window was just tracked, so lastCrop is null and
                        // lastScale is -1. With no crop the radius is 0, so 0 differs from -1 and
                        // the values are sent.
                        if (Equality.areEqual(crop, lastCrop) && radius == lastScale) {
                            return;
                        }
                        transaction.setCrop(surface, crop);
                        // Setting the corner radius is best-effort. A null method is skipped, and
                        // a failing call is swallowed, so the crop still counts as sent.
                        try {
                            Outcome.wrap(setCornerRadius != null
                                    ? setCornerRadius.invoke(transaction, surface, Float.valueOf(radius)) : null);
                        } catch (Throwable e) {
                            Outcome.wrap(ResultUtils.wrapFailure(e));
                        }
                        // The cache is updated only after the transaction has been written, so a
                        // failure earlier in the method leaves the previous values in place.
                        lastCrop = crop;
                        lastScale = radius;
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Reflection failures leave the method unchecked, so the hook that called it sees
            // them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns a method into loggable text by keeping what follows the window-manager package prefix
     * in its toString.
     */
    public static CharSequence describeMethod(Method method) {
        String text = method.toString();
        return StringHelpers.substringAfter$default(text, "com.android.server.wm.", null, 2, null);
    }

    /**
     * Next step when searching upward from DisplayContent for a class that declares mWmService.
     */
    public static Class superclassForServiceLookup(Class type) {
        return type.getSuperclass();
    }

    public static final boolean isKeyguardShowing() {
        return keyguardShowing;
    }

    /**
     * Next step of readGetter's walk up the class hierarchy.
     */
    public static Class superclassForMethodLookup(Class type) {
        return type.getSuperclass();
    }

    /**
     * Clock source handed to stateHolder.
     */
    public static long uptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static final SpecTransitionController getStateHolder() {
        return stateHolder;
    }

    public static final void setMagnifyState(SpecTransitionController.TransformSpec state) {
        magnifyState = state;
    }

    /**
     * Sends a MagnificationSpec to the window manager. It prefers
     * DisplayContent.applyMagnificationSpec; without it, it calls applyMagnificationSpecLocked on
     * the service read from mWmService, which then needs both that method and that field. The spec
     * is stored in lastSpec only after a successful call, so a later re-apply re-sends the last
     * accepted spec.
     */
    public static final void applySpec(Method applySpecMethod, Method applySpecLocked, Field wmServiceField,
            DialogHolder lastSpec, Object displayContent, Object spec)
            throws IllegalAccessException, InvocationTargetException {
        if (applySpecMethod != null) {
            applySpecMethod.invoke(displayContent, spec);
        } else {
            if (applySpecLocked == null) {
                Requirements.fail("Required value was null.");
                return;
            }
            if (wmServiceField == null) {
                Requirements.fail("Required value was null.");
                return;
            }
            // The int argument is 0, the same display the prepareSurfaces hook restricts itself
            // to.
            applySpecLocked.invoke(wmServiceField.get(displayContent), 0, spec);
        }
        lastSpec.value = spec;
    }

    /**
     * Returns the mWmService field if this class declares it, or null otherwise. Any lookup
     * failure also gives null, so the upward search can move on to the superclass.
     */
    public static Field wmServiceFieldOrNull(Class type) {
        Object outcome;
        try {
            outcome = Outcome.wrap(type.getDeclaredField("mWmService"));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (Field) (Outcome.isFailure(outcome) ? null : outcome);
    }

    /**
     * Static bridge from the shouldMagnify hook to logImeWindow.
     */
    public static final void reportImeWindow(WorkspaceMagnifier magnifier, int type, Object window) {
        magnifier.logImeWindow(type, window);
    }

    /**
     * Static bridge from the reset hook to findLayerContainer.
     */
    public static final Object findLayerContainerOf(WorkspaceMagnifier magnifier, Object displayContent,
            SurfaceControl layerSurface) {
        return magnifier.findLayerContainer(displayContent, layerSurface);
    }

    public static final void setShouldMagnify(boolean shouldMagnify) {
        WorkspaceMagnifier.shouldMagnify = shouldMagnify;
    }

    public static final void setLastScale(float lastScale) {
        WorkspaceMagnifier.lastScale = lastScale;
    }

    public static final Object getMagnifiedDisplay() {
        return magnifiedDisplay;
    }

    public static final void setLastCrop(Rect lastCrop) {
        WorkspaceMagnifier.lastCrop = lastCrop;
    }

    public static final WeakReference getLastMagnifiedWindow() {
        return lastMagnifiedWindow;
    }

    public static final void setShadeOpen(boolean shadeOpen) {
        WorkspaceMagnifier.shadeOpen = shadeOpen;
    }

    /**
     * Logs the first input-method window it is given, together with its frame and its parent's
     * class name. It then sets imeReported so later calls return at once. Any reflection failure
     * is logged as a warning and not rethrown.
     */
    public final void logImeWindow(int type, Object window) {
        if (!imeReported && window != null) {
            imeReported = true;
            Object outcome;
            try {
                // The frame comes from a getFrame() getter if one is reachable. Otherwise it comes
                // from an mFrame field, and otherwise from mFrame inside mWindowFrames. readField
                // returns null for a null target, so a missing mWindowFrames logs a null frame.
                Object frameObject = readGetter(window, "getFrame");
                Rect frame;
                if (frameObject instanceof Rect) {
                    frame = (Rect) frameObject;
                } else {
                    frame = null;
                }
                Rect frameCopy;
                if (frame != null) {
                    // The getter's rectangle is copied before logging, while the field values are
                    // logged as read.
                    frameCopy = new Rect(frame);
                } else {
                    Rect fieldFrame = readRectField(window, "mFrame");
                    frameCopy = fieldFrame == null ? readRectField(readField(window, "mWindowFrames"), "mFrame") : fieldFrame;
                }
                Object parent = readGetter(window, "getParent");
                // The parent's class name is logged, or "unknown" when there is no parent.
                String parentName = parent != null ? parent.getClass().getName() : "unknown";
                Logger.instance.info("workspace_magnification",
                        "IME window type=" + type + " frame=" + frameCopy + " shouldMagnify=false parent=" + parentName);
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error != null) {
                Logger.instance.warn("workspace_magnification", "IME window report unavailable", error);
            }
        }
    }

    /**
     * Maps the visible vertical band into the surface's unscaled coordinates. Both edges are
     * measured from the sidebar centre and divided by the content scale. Example: totalOffset 300,
     * visibleEnd 1100, sidebarCenter 100, scale 0.8 and width 1080 give Rect(0, 250, 1080, 1250).
     */
    public final Rect computeShadeCrop(WorkspaceGeometry geometry) {
        float sidebarCenter = geometry.getSidebarCenter();
        return new Rect(0, kotlin.math.MathKt.roundToInt((geometry.getTotalOffset() - sidebarCenter) / geometry.getContentScale()),
                geometry.getScreenWidth(),
                kotlin.math.MathKt.roundToInt((geometry.getVisibleEnd() - sidebarCenter) / geometry.getContentScale()));
    }

    /**
     * Builds a probe that reports whether the keyguard is up for a given container. The field
     * chain and class lookups are required and throw if absent. The three state methods are
     * optional, each taken only if it exists with a single int parameter. The probe is usable as
     * long as at least one of them was found.
     */
    public final Probe buildKeyguardCheck(ClassLoader classLoader) throws ClassNotFoundException, NoSuchFieldException {
        Field wmServiceField = classLoader.loadClass("com.android.server.wm.WindowContainer").getDeclaredField("mWmService");
        wmServiceField.setAccessible(true);
        Field atmServiceField = classLoader.loadClass("com.android.server.wm.WindowManagerService")
                .getDeclaredField("mAtmService");
        atmServiceField.setAccessible(true);
        Field keyguardControllerField = classLoader.loadClass("com.android.server.wm.ActivityTaskManagerService")
                .getDeclaredField("mKeyguardController");
        keyguardControllerField.setAccessible(true);
        Class<?> keyguardControllerClass = classLoader.loadClass("com.android.server.wm.KeyguardController");
        Iterable methodNames = CollectionUtils2.listOf(new String[]{"isKeyguardLocked", "isKeyguardOrAodShowing",
                "isKeyguardGoingAway"});
        List stateMethods = new ArrayList<>();
        for (Object methodName : methodNames) {
            Object outcome;
            try {
                AccessibleObject declaredMethod = keyguardControllerClass.getDeclaredMethod((String) methodName, int.class);
                declaredMethod.setAccessible(true);
                outcome = Outcome.wrap(declaredMethod);
            } catch (Throwable e) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Method method = (Method) (Outcome.isFailure(outcome) ? null : outcome);
            if (method != null) {
                stateMethods.add(method);
            }
        }
        // The probe captures the resolved fields and the method list, so each later check repeats
        // no reflective lookup.
        if (!stateMethods.isEmpty()) {
            return displayContent -> isKeyguardActive(keyguardControllerField, atmServiceField, wmServiceField,
                    stateMethods, displayContent);
        }
        // When none of the three state methods exists, the build fails, and so does the whole
        // install.
        Requirements.fail("No KeyguardController state");
        return null;
    }

    /**
     * The first call triggers createMatrixMethod through the lazy holder, and later calls reuse
     * the same Method.
     */
    public final Method getMatrixMethod() {
        return (Method) matrixMethodHolder.getValue();
    }

    /**
     * Undoes the scaling that the reset hook applied to surfaces the window manager does not
     * track. Each recorded surface that is still valid gets an identity matrix and its container's
     * last surface position, all in one new transaction. Invalid surfaces are neither touched nor
     * counted, but the map is emptied either way.
     */
    public final void clearFinishMagnifications() throws IllegalAccessException, InvocationTargetException {
        Float zero = 0.0F;
        Float one = 1.0F;
        ConcurrentHashMap surfaces = finishSurfaces;
        // An empty map returns before any transaction is created, so nothing is applied or logged.
        if (surfaces.isEmpty()) {
            return;
        }
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        int cleared = 0;
        for (Map.Entry entry : (Set<Map.Entry>) surfaces.entrySet()) {
            SurfaceControl surface = (SurfaceControl) entry.getKey();
            Object container = entry.getValue();
            if (surface.isValid()) {
                Object outcome;
                try {
                    // The position read is guarded separately, so a failing read still resets the
                    // matrix and moves the surface to (0, 0).
                    Field positionField = lastSurfacePosition;
                    Object position;
                    if (positionField != null) {
                        position = positionField.get(container);
                    } else {
                        position = null;
                    }
                    outcome = Outcome.wrap(position instanceof Point ? (Point) position : null);
                } catch (Throwable e) {
                    outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                Point point = (Point) (Outcome.isFailure(outcome) ? null : outcome);
                // Reset to an identity matrix at the surface's own position
                INSTANCE.getMatrixMethod().invoke(transaction, surface, one, zero, zero, one);
                // With no recorded position, the surface is placed at (0, 0).
                transaction.setPosition(surface, point != null ? point.x : 0, point != null ? point.y : 0);
                cleared++;
            }
        }
        // The map is emptied before apply, so a failure in apply does not leave stale entries for
        // the next closing change.
        finishSurfaces.clear();
        // All resets go out together in one apply.
        transaction.apply();
        Logger.instance.info("workspace_magnification",
                "Cleared " + cleared + " finish-transaction magnification(s) WM does not track");
    }

    /**
     * Maps a container position through the spec's scale and offset. Example: scale 0.5, offsets
     * (40, 100) and position (200, 60) give (140, 130).
     */
    public final Pair offsetPosition(float scale, float offsetX, float offsetY, int x, int y) {
        return BitmapPairFactory.pairOf(offsetX + x * scale, offsetY + y * scale);
    }

    /**
     * Calls the first zero-argument method with the given name, searching from the target's
     * runtime class upward. It returns null when no such method exists, when the target is null,
     * or when the call fails.
     */
    public final Object readGetter(Object target, String name) {
        Object outcome;
        try {
            Iterator candidates = SequenceOps.map(
                    Sequences.generateSeededSequence(target.getClass(), current -> superclassForMethodLookup((Class) current)),
                    current -> declaredMethodsOf((Class) current)).iterator();
            Method getter = null;
            while (candidates.hasNext()) {
                Method candidate = (Method) candidates.next();
                // The nearest declaring class wins, and overloads that take arguments are ignored.
                if (Equality.areEqual(candidate.getName(), name) && candidate.getParameterCount() == 0) {
                    getter = candidate;
                    break;
                }
            }
            Object value;
            if (getter != null) {
                getter.setAccessible(true);
                value = getter.invoke(target);
            } else {
                value = null;
            }
            outcome = Outcome.wrap(value);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return !Outcome.isFailure(outcome) ? outcome : null;
    }

    /**
     * Finds the direct child of the display whose SurfaceControl is the same as the given layer
     * surface. It returns null when none matches, when mChildren is not a List, or on any
     * reflection failure. Only direct children are checked, not deeper descendants.
     */
    public final Object findLayerContainer(Object displayContent, SurfaceControl layerSurface) {
        Object outcome;
        try {
            // WindowContainer is loaded through the display's own class loader without
            // initialising it, because that is where the window-manager classes live.
            Class<?> containerClass = Class.forName("com.android.server.wm.WindowContainer", false,
                    displayContent.getClass().getClassLoader());
            Field childrenField = containerClass.getDeclaredField("mChildren");
            childrenField.setAccessible(true);
            Object childrenObject = childrenField.get(displayContent);
            Iterable children;
            if (childrenObject instanceof List) {
                children = (List) childrenObject;
            } else {
                children = null;
            }
            Method getSurfaceControl = containerClass.getDeclaredMethod("getSurfaceControl");
            getSurfaceControl.setAccessible(true);
            Object match = null;
            // A missing or non-List mChildren is treated as empty, so no child is matched.
            for (Object child : (children == null ? CollectionUtils2.emptyList() : children)) {
                if (child == null) {
                    continue;
                }
                Object surfaceObject = getSurfaceControl.invoke(child);
                SurfaceControl childSurface;
                if (surfaceObject instanceof SurfaceControl) {
                    childSurface = (SurfaceControl) surfaceObject;
                } else {
                    childSurface = null;
                }
                // Null surfaces are skipped, and the first match stops the search.
                if (childSurface != null && isSameSurface(childSurface, layerSurface)) {
                    match = child;
                    break;
                }
            }
            outcome = Outcome.wrap(match);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return !Outcome.isFailure(outcome) ? outcome : null;
    }

    /**
     * Installs all magnification hooks. On success it returns at once. On failure it logs the
     * DisplayContent and WindowContainer methods whose names contain "agnification", turns the
     * feature off through NextepProperties, and rethrows the original error.
     */
    public final void installHooks(XposedModule module, ClassLoader classLoader) {
        try {
            Object outcome;
            try {
                hookDisplayMagnification(module, classLoader);
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable error = Outcome.exceptionOrNull(outcome);
            if (error == null) {
                return;
            }
            Iterable classNames = CollectionUtils2.listOf(new String[]{"com.android.server.wm.DisplayContent",
                    "com.android.server.wm.WindowContainer"});
            ArrayList methods = new ArrayList<>();
            for (String className : (Iterable<String>) classNames) {
                Object declared;
                try {
                    Method[] declaredMethods = classLoader.loadClass(className).getDeclaredMethods();
                    declared = Outcome.wrap(ArrayHelpers.asList(declaredMethods));
                } catch (Throwable e) {
                    declared = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                List empty = CollectionUtils2.emptyList();
                // A class that cannot be loaded contributes no methods instead of stopping the
                // diagnostic.
                if (Outcome.isFailure(declared)) {
                    declared = empty;
                }
                CollectionHelpers.addAll(methods, (Iterable) declared);
            }
            Collection candidates = new ArrayList<>();
            for (int i = 0; i < methods.size(); i++) {
                Object method = methods.get(i);
                String name = ((Method) method).getName();
                // The search is case-sensitive, so "agnification" matches both "Magnification" and
                // "magnification" in method names.
                if (StringHelpers.contains$default(name, "agnification", false, 2, null)) {
                    candidates.add(method);
                }
            }
            String joined = ListUtils.joinToString(candidates, "; ", null, null, 0, null,
                    method -> describeMethod((Method) method), 30, null);
            Logger.instance.info("workspace_magnification", "No magnification route, candidates=[" + joined + "]");
            NextepProperties.instance.disableMagnification();
            // Hooks installed before the failure stay installed; only the setting is switched off.
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decides whether the shouldMagnify hook should keep the window manager's own answer (true) or
     * force the window to stay unmagnified (false). Example: type 5 or 2013 returns true, and type
     * 2020 with an ordinary title returns false. Type 2040, or the modal title, returns true only
     * when the keyguard probe reports false.
     */
    public final boolean shouldSkipWindowType(int windowType, CharSequence title, Action onKeyguard) {
        // Every type from 1 through 1999 keeps the original answer. Type 0 and 2000 go on to the
        // later checks.
        if (1 <= windowType && windowType < 2000) {
            return true;
        }
        if (windowType == 2013) {
            return true;
        }
        // Titles are compared by their string form. A null title matches neither literal.
        if (windowType == 2038 && Equality.areEqual(title != null ? title.toString() : null, "NeXtepLauncherMenu")) {
            return true;
        }
        if (windowType != 2040 && !Equality.areEqual(title != null ? title.toString() : null, "NotificationModalWindowManager")) {
            return false;
        }
        // The keyguard probe runs only here, so the other window types never pay for its
        // reflection.
        return !(Boolean) onKeyguard.invoke();
    }

    /**
     * Collects the 15 geometry values passed to stateHolder alongside each spec. The order is
     * fixed, so each position always carries the same measurement.
     */
    public final List listDisplayValues(WorkspaceGeometry geometry) {
        return CollectionUtils2.listOf(geometry.getScreenWidth(), geometry.getScreenHeight(), geometry.getDisplayRotation(),
                geometry.getTopHeight(), geometry.getSidebarWidth(), geometry.getSidebarSide(),
                geometry.getControlAtBottom(), geometry.getStatusInset(), geometry.getMainCanvasHeight(),
                geometry.getBottomGap(), geometry.getImmersive(), geometry.getNavigationInsets().getLeft(),
                geometry.getNavigationInsets().getTop(), geometry.getNavigationInsets().getRight(),
                geometry.getNavigationInsets().getBottom());
    }

    /**
     * Two references to the same object count as the same surface without any reflection.
     * Otherwise it calls the public isSameSurface method, and any failure there counts as
     * different.
     */
    public final boolean isSameSurface(SurfaceControl surface, SurfaceControl other) {
        if (surface != other) {
            Object outcome;
            try {
                Object same = SurfaceControl.class.getMethod("isSameSurface", SurfaceControl.class).invoke(surface, other);
                Boolean sameSurface = (Boolean) same;
                outcome = Outcome.wrap(sameSurface);
            } catch (Throwable e) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            if (!(Boolean) (Outcome.isFailure(outcome) ? Boolean.FALSE : outcome)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the named field only when it holds a Rect; anything else, including a failed read,
     * gives null.
     */
    public final Rect readRectField(Object target, String name) {
        Object value = readField(target, name);
        if (value instanceof Rect) {
            return (Rect) value;
        }
        return null;
    }

    /**
     * Returns true only when StatusBarPinner's platform check passes and bit value 8 is set in the
     * window flags. On other platforms it is false whatever the flags are.
     */
    public final boolean isFlagSet(WindowManager.LayoutParams attributes) {
        return StatusBarPinner.instance.isMiui() && (attributes.flags & 8) != 0;
    }

    /**
     * Resolves every reflective handle and installs the hooks in order: prepareSurfaces,
     * finishTransition, resetSurfaceTransform, updateSurfacePosition, shouldMagnify, collect (only
     * when StatusBarPinner's platform check passes), and then the display's apply and clear spec
     * methods. A missing required class, field or method throws and aborts the rest. The reapply
     * method, the reset hooks, mIsImWindow and setCornerRadius are optional, and each has a
     * fallback.
     */
    public final void hookDisplayMagnification(XposedModule module, ClassLoader classLoader) {
        try {
            Class displayContentClass = classLoader.loadClass("com.android.server.wm.DisplayContent");
            Class windowContainerClass = classLoader.loadClass("com.android.server.wm.WindowContainer");
            Class specClass = Class.forName("android.view.MagnificationSpec");
            Object applyOutcome;
            try {
                AccessibleObject declaredMethod = displayContentClass.getDeclaredMethod("applyMagnificationSpec", specClass);
                declaredMethod.setAccessible(true);
                applyOutcome = Outcome.wrap(declaredMethod);
            } catch (Throwable e) {
                applyOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            // Null when DisplayContent does not declare applyMagnificationSpec, which selects the
            // service-based fallback below.
            Method applySpecMethod = (Method) (Outcome.isFailure(applyOutcome) ? null : applyOutcome);
            Object reapplyOutcome;
            try {
                AccessibleObject declaredMethod = displayContentClass.getDeclaredMethod("reapplyMagnificationSpec");
                declaredMethod.setAccessible(true);
                reapplyOutcome = Outcome.wrap(declaredMethod);
            } catch (Throwable e) {
                reapplyOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            // Null when missing; re-applies then re-send the last spec through applySpec instead.
            Method reapplyMethod = (Method) (Outcome.isFailure(reapplyOutcome) ? null : reapplyOutcome);
            // Without DisplayContent.applyMagnificationSpec, fall back to the window manager service
            Method applySpecLocked;
            if (applySpecMethod != null) {
                applySpecLocked = null;
            } else {
                // If the service class or this method is missing as well, the install throws here.
                applySpecLocked = classLoader.loadClass("com.android.server.wm.WindowManagerService")
                        .getDeclaredMethod("applyMagnificationSpecLocked", int.class, specClass);
                applySpecLocked.setAccessible(true);
            }
            Field wmServiceField;
            if (applySpecMethod != null) {
                wmServiceField = null;
            } else {
                // Walks up from DisplayContent and takes the first class that declares mWmService.
                wmServiceField = (Field) SequenceOps.first(SequenceOps.mapNotNull(
                        Sequences.generateSeededSequence(displayContentClass, current -> superclassForServiceLookup((Class) current)),
                        current -> wmServiceFieldOrNull((Class) current)));
                wmServiceField.setAccessible(true);
            }
            // Holds the last MagnificationSpec object that was sent successfully, for re-sending
            // when reapplyMagnificationSpec is missing.
            DialogHolder lastSpec = new DialogHolder();
            Field displayIdField = displayContentClass.getDeclaredField("mDisplayId");
            displayIdField.setAccessible(true);
            // A non-null mLastMagnificationSpec marks a container the window manager has
            // magnified. The reset, move and crop code all rely on it.
            Field lastSpecField = windowContainerClass.getDeclaredField("mLastMagnificationSpec");
            lastSpecField.setAccessible(true);
            // Built once here and shared by the prepareSurfaces and shouldMagnify hooks.
            Probe keyguardCheck = buildKeyguardCheck(classLoader);
            Class windowStateClass = classLoader.loadClass("com.android.server.wm.WindowState");
            Field attrsField = windowStateClass.getDeclaredField("mAttrs");
            attrsField.setAccessible(true);
            Method prepareSurfaces = displayContentClass.getDeclaredMethod("prepareSurfaces");
            prepareSurfaces.setAccessible(true);
            module.hook(prepareSurfaces).intercept(HookFactory.hook("workspace_magnification", new XposedInterface.Hooker() {
                @Override
                public Object intercept(XposedInterface.Chain chain) {
                    // The original surface preparation runs first, and its result is returned
                    // unchanged even when reconciliation fails.
                    Object result = chain.proceed();
                    Object outcome;
                    try {
                        Object displayContent = chain.getThisObject();
                        // Only display 0 is handled; other displays pass through untouched.
                        if (displayContent != null && Equality.areEqual(displayIdField.get(displayContent), 0)) {
                            setMagnifiedDisplay(displayContent);
                            WorkspaceGeometry geometry;
                            // When the setting is off, geometry is null, so a null spec is
                            // submitted.
                            if (NextepProperties.instance.isMagnificationEnabled()) {
                                geometry = WorkspaceDesktopBridge.INSTANCE.getGeometry();
                            } else {
                                geometry = null;
                            }
                            SpecTransitionController.TransformSpec newSpec;
                            if (geometry != null) {
                                // The spec pairs the content scale with the content-centre offset
                                // as x and the sidebar centre as y.
                                newSpec = new SpecTransitionController.TransformSpec(geometry.getContentScale(),
                                        geometry.getContentCenterOffset(), geometry.getSidebarCenter());
                            } else {
                                newSpec = null;
                            }
                            SpecTransitionController.TransformSpec priorSpec = getMagnifyState();
                            boolean isKeyguard = (Boolean) keyguardCheck.check(displayContent);
                            // A keyguard change sets a pending reason only if magnification was
                            // already active before this pass.
                            if (isKeyguard != isKeyguardShowing()) {
                                setKeyguardShowing(isKeyguard);
                                if (priorSpec != null) {
                                    setPendingReason("the keyguard changed");
                                }
                            }
                            Reference windowRef = getLastMagnifiedWindow();
                            Object window;
                            Object attrs;
                            if (windowRef != null && (window = windowRef.get()) != null) {
                                attrs = attrsField.get(window);
                            } else {
                                attrs = null;
                            }
                            WindowManager.LayoutParams params;
                            if (attrs instanceof WindowManager.LayoutParams) {
                                params = (WindowManager.LayoutParams) attrs;
                            } else {
                                params = null;
                            }
                            // The shade counts as open when the tracked window's attributes pass
                            // isFlagSet. With no tracked window, it counts as closed.
                            boolean shadeNowOpen = params != null && checkFlagSet(INSTANCE, params);
                            if (shadeNowOpen != isShadeOpen()) {
                                setShadeOpen(shadeNowOpen);
                                if (priorSpec != null) {
                                    setPendingReason("the shade opened or closed");
                                }
                            }
                            String reason = getPendingReason();
                            SpecTransitionController holder = getStateHolder();
                            List values;
                            if (geometry != null) {
                                values = INSTANCE.listDisplayValues(geometry);
                            } else {
                                values = null;
                            }
                            // The last argument forces the submit whenever the shade is open or a
                            // reason is pending.
                            SpecTransitionController.SpecChange change = holder.submit(newSpec, values, isShadeOpen() || reason != null);
                            // The state is read back from stateHolder rather than taken from the
                            // returned change, so magnifyState reflects its current spec even when
                            // no change is returned.
                            setMagnifyState(getStateHolder().getCurrentSpec());
                            if (change != null) {
                                // An "entry" change starts a new session, so the per-session log
                                // flags and the collected types are reset.
                                if (Equality.areEqual(change.getReason(), "entry")) {
                                    collectedTypes().clear();
                                    setImeReported(false);
                                    setMagnifyLogged(false);
                                }
                                SpecTransitionController.TransformSpec spec = change.getSpec();
                                // MagnificationSpec is built through its no-argument constructor
                                // and public fields.
                                Object boxedSpec = specClass.getDeclaredConstructor().newInstance();
                                specClass.getField("scale").setFloat(boxedSpec, spec.getScale());
                                specClass.getField("offsetX").setFloat(boxedSpec, spec.getX());
                                specClass.getField("offsetY").setFloat(boxedSpec, spec.getY());
                                invokeApplySpec(applySpecMethod, applySpecLocked, wmServiceField, lastSpec, displayContent, boxedSpec);
                                // A "closing" change also undoes the finish-transaction scaling
                                // that the window manager does not track.
                                if (Equality.areEqual(change.getReason(), "closing")) {
                                    clearFinishMagnificationsOf(INSTANCE);
                                }
                                // A "frame" change leaves the pending reason in place, so it is
                                // still acted on in a later pass.
                                if (!Equality.areEqual(change.getReason(), "frame")) {
                                    setPendingReason(null);
                                }
                                Logger.instance.info("workspace_magnification",
                                        "Applied " + spec + " (" + change.getReason() + ")");
                            } else if (priorSpec != null && reason != null) {
                                setPendingReason(null);
                                if (reapplyMethod != null) {
                                    reapplyMethod.invoke(displayContent);
                                } else {
                                    Object previousSpec = lastSpec.value;
                                    // Before any spec has been sent, there is nothing to re-send
                                    // and the step is skipped.
                                    if (previousSpec != null) {
                                        invokeApplySpec(applySpecMethod, applySpecLocked, wmServiceField, lastSpec,
                                                displayContent, previousSpec);
                                    }
                                }
                                if (reappliedCounter().incrementAndGet() <= 50) {
                                    Logger.instance.info("workspace_magnification", "Re-applied after ".concat(reason));
                                }
                            }
                        }
                        outcome = Outcome.wrap(UnitValue.INSTANCE);
                    } catch (Throwable e) {
                        outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
                    }
                    // Reconciliation errors are only logged, so a failing pass never breaks the
                    // window manager's surface preparation.
                    Throwable error = Outcome.exceptionOrNull(outcome);
                    if (error != null) {
                        Logger.instance.warn("workspace_magnification", "Reconcile failed", error);
                    }
                    return result;
                }
            }));
            // Every overload named finishTransition is hooked.
            Method[] transitionMethods = classLoader.loadClass("com.android.server.wm.Transition").getDeclaredMethods();
            ArrayList finishMethods = new ArrayList<>();
            for (Method method : transitionMethods) {
                if (Equality.areEqual(method.getName(), "finishTransition")) {
                    finishMethods.add(method);
                }
            }
            for (int i = 0; i < finishMethods.size(); i++) {
                Method method = (Method) finishMethods.get(i);
                method.setAccessible(true);
                module.hook(method).intercept(HookFactory.hook("workspace_magnification_finish", new XposedInterface.Hooker() {
                    @Override
                    public Object intercept(XposedInterface.Chain chain) {
                        Object result = chain.proceed();
                        // After a transition finishes, the next prepareSurfaces pass re-applies
                        // the active spec.
                        if (getMagnifyState() != null) {
                            setPendingReason("transition finish");
                        }
                        return result;
                    }
                }));
            }
            Object resetOutcome;
            try {
                Method[] declaredMethods = classLoader.loadClass("com.android.server.wm.Transition").getDeclaredMethods();
                ArrayList resetMethods = new ArrayList<>();
                for (Method method : declaredMethods) {
                    if (Equality.areEqual(method.getName(), "resetSurfaceTransform")) {
                        resetMethods.add(method);
                    }
                }
                // Without resetSurfaceTransform, this block throws into its own catch, so the
                // position field and these hooks are left unset and only a warning is logged.
                if (resetMethods.isEmpty()) {
                    throw new IllegalStateException("No Transition.resetSurfaceTransform");
                }
                Field surfacePositionField = windowContainerClass.getDeclaredField("mLastSurfacePosition");
                surfacePositionField.setAccessible(true);
                // Published before the hooks are installed, so clearFinishMagnifications can rely
                // on it once an entry exists.
                lastSurfacePosition = surfacePositionField;
                for (int i = 0; i < resetMethods.size(); i++) {
                    Method method = (Method) resetMethods.get(i);
                    method.setAccessible(true);
                    module.hook(method).intercept(HookFactory.hook("workspace_magnification_reset", new XposedInterface.Hooker() {
                        @Override
                        public Object intercept(XposedInterface.Chain chain) {
                            Float zero = 0.0F;
                            // The original reset runs first, and the magnification is then written
                            // into the same transaction so the finished transition keeps the
                            // scaled transform.
                            Object result = chain.proceed();
                            if (getMagnifyState() != null) {
                                Object outcome;
                                try {
                                    SurfaceControl.Transaction transaction = null;
                                    // The arguments are matched by type, taking the first
                                    // Transaction, then the first WindowContainer, then the first
                                    // SurfaceControl. This works across overloads whose parameter
                                    // order differs.
                                    for (Object arg : chain.getArgs()) {
                                        if (arg instanceof SurfaceControl.Transaction) {
                                            transaction = (SurfaceControl.Transaction) arg;
                                            break;
                                        }
                                    }
                                    if (transaction != null) {
                                        Object container = null;
                                        for (Object arg : chain.getArgs()) {
                                            if (windowContainerClass.isInstance(arg)) {
                                                container = arg;
                                                break;
                                            }
                                        }
                                        applyFinish: {
                                            if (container != null) {
                                                SurfaceControl surface = null;
                                                for (Object arg : chain.getArgs()) {
                                                    if (arg instanceof SurfaceControl) {
                                                        surface = (SurfaceControl) arg;
                                                        break;
                                                    }
                                                }
                                                if (surface != null && surface.isValid()) {
                                                    // A container with its own spec is scaled with that
                                                    // spec and is not recorded in finishSurfaces.
                                                    Object spec = lastSpecField.get(container);
                                                    float scale;
                                                    float offsetX;
                                                    float offsetY;
                                                    if (spec != null) {
                                                        scale = specClass.getField("scale").getFloat(spec);
                                                        offsetX = specClass.getField("offsetX").getFloat(spec);
                                                        offsetY = specClass.getField("offsetY").getFloat(spec);
                                                    } else {
                                                        // With no spec, only the magnified display itself
                                                        // falls back to the global state; any other
                                                        // container is left as reset.
                                                        if (container != getMagnifiedDisplay()) {
                                                            break applyFinish;
                                                        }
                                                        Object layer = findLayerContainerOf(WorkspaceMagnifier.this, container, surface);
                                                        // A direct child layer found for this surface that
                                                        // has no spec is left alone. A missing layer, or one
                                                        // that has a spec, still gets the global state.
                                                        if (layer != null && lastSpecField.get(layer) == null) {
                                                            if (skippedCounter().incrementAndGet() <= 50) {
                                                                Logger.instance.info("workspace_magnification",
                                                                        "Skipped the finish transaction of a layer WM does not magnify");
                                                            }
                                                            break applyFinish;
                                                        }
                                                        SpecTransitionController.TransformSpec current = getMagnifyState();
                                                        if (current == null) {
                                                            break applyFinish;
                                                        }
                                                        scale = current.getScale();
                                                        offsetX = current.getX();
                                                        offsetY = current.getY();
                                                        // Recorded so that a later "closing" change can undo
                                                        // this scaling.
                                                        finishSurfaceMap().put(surface, container);
                                                    }
                                                    Object positionObject = surfacePositionField.get(container);
                                                    Point point = positionObject instanceof Point ? (Point) positionObject : null;
                                                    int x = point != null ? point.x : 0;
                                                    int y = point != null ? point.y : 0;
                                                    // The container's last surface position is mapped
                                                    // through the spec. A missing position is taken as
                                                    // (0, 0).
                                                    Pair position = WorkspaceMagnifier.this.offsetPosition(scale, offsetX, offsetY, x, y);
                                                    float positionX = ((Number) position.getFirst()).floatValue();
                                                    float positionY = ((Number) position.getSecond()).floatValue();
                                                    Method matrixMethod = matrixMethodOf(WorkspaceMagnifier.this);
                                                    // Writes a uniform-scale matrix with no rotation or
                                                    // shear.
                                                    matrixMethod.invoke(transaction, surface, scale, zero, zero, scale);
                                                    transaction.setPosition(surface, positionX, positionY);
                                                    if (appliedCounter().incrementAndGet() <= 50) {
                                                        Logger.instance.info("workspace_magnification",
                                                                "Applied magnification into the finish transaction");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    outcome = Outcome.wrap(UnitValue.INSTANCE);
                                } catch (Throwable e) {
                                    outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
                                }
                                Throwable error = Outcome.exceptionOrNull(outcome);
                                if (error != null) {
                                    Logger.instance.warn("workspace_magnification", "Finish magnification failed", error);
                                }
                            }
                            return result;
                        }
                    }));
                }
                resetOutcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
                resetOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable resetError = Outcome.exceptionOrNull(resetOutcome);
            if (resetError != null) {
                Logger.instance.warn("workspace_magnification", "Finish magnification hook unavailable", resetError);
            }
            // Only the one-parameter updateSurfacePosition overloads are hooked.
            Method[] containerMethods = windowContainerClass.getDeclaredMethods();
            ArrayList moveMethods = new ArrayList<>();
            for (Method method : containerMethods) {
                if (Equality.areEqual(method.getName(), "updateSurfacePosition") && method.getParameterCount() == 1) {
                    moveMethods.add(method);
                }
            }
            for (int i = 0; i < moveMethods.size(); i++) {
                Method method = (Method) moveMethods.get(i);
                method.setAccessible(true);
                module.hook(method).intercept(HookFactory.hook("workspace_magnification_move", new XposedInterface.Hooker() {
                    @Override
                    public Object intercept(XposedInterface.Chain chain) {
                        try {
                            Object result = chain.proceed();
                            // Only moves of containers that carry a spec mark a pending re-apply.
                            if (getMagnifyState() != null && lastSpecField.get(chain.getThisObject()) != null) {
                                setPendingReason("a magnified container moved");
                            }
                            return result;
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }
                }));
            }
            Object imOutcome;
            try {
                AccessibleObject imField = windowStateClass.getDeclaredField("mIsImWindow");
                imField.setAccessible(true);
                imOutcome = Outcome.wrap(imField);
            } catch (Throwable e) {
                imOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            // Null when WindowState has no mIsImWindow field; windows are then judged by type
            // alone.
            Field imWindowField = (Field) (Outcome.isFailure(imOutcome) ? null : imOutcome);
            Method shouldMagnifyMethod = windowStateClass.getDeclaredMethod("shouldMagnify");
            shouldMagnifyMethod.setAccessible(true);
            module.hook(shouldMagnifyMethod).intercept(HookFactory.hook("workspace_magnification_window", new XposedInterface.Hooker() {
                @Override
                public Object intercept(XposedInterface.Chain chain) {
                    try {
                        // While magnification is off and the setting is disabled, the window
                        // manager decides alone.
                        if (getMagnifyState() == null && !NextepProperties.instance.isMagnificationEnabled()) {
                            return chain.proceed();
                        }
                        Object attrs = attrsField.get(chain.getThisObject());
                        WindowManager.LayoutParams params;
                        if (attrs instanceof WindowManager.LayoutParams) {
                            params = (WindowManager.LayoutParams) attrs;
                        } else {
                            params = null;
                        }
                        if (params == null) {
                            return chain.proceed();
                        }
                        // Type 2040 windows are tracked for the shade crop. A different window
                        // replaces the tracked one and resets the crop cache.
                        if (params.type == 2040) {
                            Reference windowRef = getLastMagnifiedWindow();
                            if ((windowRef != null ? windowRef.get() : null) != chain.getThisObject()) {
                                setLastMagnifiedWindow(new WeakReference<>(chain.getThisObject()));
                                setLastCrop(null);
                                // Example: after this reset, lastCrop is null and lastScale is -1.
                                // Even a null crop with radius 0 therefore differs on the next
                                // crop update and is sent.
                                setLastScale(-1.0F);
                            }
                        }
                        boolean imeWindow = imWindowField != null && imWindowField.getBoolean(chain.getThisObject());
                        // Types in imeWindowTypes are never magnified and skip the original
                        // method. The first one seen while magnification is active gets logged.
                        if (getImeWindowTypes().contains(params.type)) {
                            if (getMagnifyState() != null) {
                                reportImeWindow(INSTANCE, params.type, chain.getThisObject());
                            }
                            return Boolean.FALSE;
                        }
                        Object result;
                        // Windows flagged through mIsImWindow are forced to false. Other windows
                        // keep the original answer only when shouldSkipWindowType says so.
                        if (!imeWindow && INSTANCE.shouldSkipWindowType(params.type, params.getTitle(),
                                () -> (Boolean) keyguardCheck.check(chain.getThisObject()))) {
                            result = chain.proceed();
                        } else {
                            result = Boolean.FALSE;
                        }
                        // Records the result only for the currently tracked type 2040 window,
                        // which is the flag applyMagnificationToSurfaces reads.
                        if (params.type == 2040) {
                            Object thisObject = chain.getThisObject();
                            Reference windowRef = getLastMagnifiedWindow();
                            if (thisObject == (windowRef != null ? windowRef.get() : null)) {
                                setShouldMagnify(Equality.areEqual(result, Boolean.TRUE));
                            }
                        }
                        return result;
                    } catch (Throwable thrown) {
                        throw sneakyThrow(thrown);
                    }
                }
            }));
            // The collect hooks are installed only when StatusBarPinner's platform check passes.
            if (StatusBarPinner.instance.isMiui()) {
                Class<?> transitionClass = classLoader.loadClass("com.android.server.wm.Transition");
                Field transitionTypeField = transitionClass.getDeclaredField("mType");
                transitionTypeField.setAccessible(true);
                Field windowTypeField = classLoader.loadClass("com.android.server.wm.WindowToken")
                        .getDeclaredField("windowType");
                windowTypeField.setAccessible(true);
                Method[] collectCandidates = transitionClass.getDeclaredMethods();
                ArrayList collectMethods = new ArrayList<>();
                for (Method method : collectCandidates) {
                    if (Equality.areEqual(method.getName(), "collect")) {
                        Class[] parameterTypes = method.getParameterTypes();
                        // Only the collect overloads whose first parameter is exactly
                        // WindowContainer are hooked.
                        if (Equality.areEqual(ArrayHelpers.firstOrNull(parameterTypes), windowContainerClass)) {
                            collectMethods.add(method);
                        }
                    }
                }
                for (int i = 0; i < collectMethods.size(); i++) {
                    Method method = (Method) collectMethods.get(i);
                    method.setAccessible(true);
                    module.hook(method).intercept(HookFactory.hook("workspace_magnification_collect", new XposedInterface.Hooker() {
                        @Override
                        public Object intercept(XposedInterface.Chain chain) {
                            try {
                                if (getMagnifyState() == null) {
                                    return chain.proceed();
                                }
                                Object target = chain.getArgs().get(0);
                                Integer type;
                                // A WindowToken gives its windowType field, and a WindowState
                                // gives its attributes' type. Any other container has no type and
                                // passes straight through.
                                if (windowTypeField.getDeclaringClass().isInstance(target)) {
                                    type = windowTypeField.getInt(target);
                                } else if (windowStateClass.isInstance(target)) {
                                    Object attrs = attrsField.get(target);
                                    WindowManager.LayoutParams params;
                                    if (attrs instanceof WindowManager.LayoutParams) {
                                        params = (WindowManager.LayoutParams) attrs;
                                    } else {
                                        params = null;
                                    }
                                    if (params != null) {
                                        type = params.type;
                                    } else {
                                        type = null;
                                    }
                                } else {
                                    type = null;
                                }
                                if (type != null) {
                                    int windowType = type;
                                    // Set.add returns false for a type already seen, so each type
                                    // is logged once per session.
                                    if (collectedTypes().add(type)) {
                                        Logger.instance.info("workspace_magnification",
                                                "Transition collected window type=" + windowType);
                                    }
                                    // Keep the wallpaper out of transitions other than type 6
                                    if (windowType == 2013 && transitionTypeField.getInt(chain.getThisObject()) != 6) {
                                        // Returning without calling proceed skips the original
                                        // collect for that container.
                                        return null;
                                    }
                                    return chain.proceed();
                                }
                                return chain.proceed();
                            } catch (Throwable thrown) {
                                throw sneakyThrow(thrown);
                            }
                        }
                    }));
                }
            }
            // Used by the crop code to walk the tracked window's ancestors and to read its
            // surface.
            Method getParent = windowContainerClass.getDeclaredMethod("getParent");
            getParent.setAccessible(true);
            Method getSurfaceControl = windowContainerClass.getDeclaredMethod("getSurfaceControl");
            getSurfaceControl.setAccessible(true);
            // Searches the public Transaction methods for a setCornerRadius taking two parameters.
            // If none exists, the crop is still set and the radius is skipped.
            Method[] transactionMethods = SurfaceControl.Transaction.class.getMethods();
            Method setCornerRadius = null;
            for (Method candidate : transactionMethods) {
                if (Equality.areEqual(candidate.getName(), "setCornerRadius") && candidate.getParameterCount() == 2) {
                    setCornerRadius = candidate;
                    break;
                }
            }
            final Method cornerRadiusMethod = setCornerRadius;
            // Hooks the spec application itself, so the crop follows every spec the display
            // applies in the same transaction.
            Method applyContainerSpec = windowContainerClass.getDeclaredMethod("applyMagnificationSpec",
                    SurfaceControl.Transaction.class, specClass);
            applyContainerSpec.setAccessible(true);
            module.hook(applyContainerSpec).intercept(HookFactory.hook("workspace_magnification_shade", new XposedInterface.Hooker() {
                @Override
                public Object intercept(XposedInterface.Chain chain) {
                    Object result = chain.proceed();
                    Object thisObject = chain.getThisObject();
                    // The method belongs to every WindowContainer, so only calls on a
                    // DisplayContent update the crop, with the transaction taken from the first
                    // argument.
                    if (displayContentClass.isInstance(thisObject)) {
                        Object transaction = chain.getArgs().get(0);
                        applyShadeCrop(getSurfaceControl, getParent, lastSpecField, attrsField, cornerRadiusMethod,
                                thisObject, (SurfaceControl.Transaction) transaction);
                    }
                    return result;
                }
            }));
            // Also refreshes the crop when the display clears its spec. With magnifyState null,
            // the crop comes out null and the radius 0.
            Method clearContainerSpec = windowContainerClass.getDeclaredMethod("clearMagnificationSpec",
                    SurfaceControl.Transaction.class);
            clearContainerSpec.setAccessible(true);
            module.hook(clearContainerSpec).intercept(HookFactory.hook("workspace_magnification_shade_clear", new XposedInterface.Hooker() {
                @Override
                public Object intercept(XposedInterface.Chain chain) {
                    Object result = chain.proceed();
                    Object thisObject = chain.getThisObject();
                    if (displayContentClass.isInstance(thisObject)) {
                        Object transaction = chain.getArgs().get(0);
                        applyShadeCrop(getSurfaceControl, getParent, lastSpecField, attrsField, cornerRadiusMethod,
                                thisObject, (SurfaceControl.Transaction) transaction);
                    }
                    return result;
                }
            }));
            Logger.instance.info("workspace_magnification", "Installed display magnification");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads the first field with the given name, searching from the target's runtime class upward.
     * A nearer class's field hides a same-named one higher up. It returns null for a null target,
     * a missing field or a failed read.
     */
    public final Object readField(Object target, String name) {
        if (target == null) {
            return null;
        }
        Object outcome;
        try {
            Iterator candidates = SequenceOps.map(
                    Sequences.generateSeededSequence(target.getClass(), current -> superclassForFieldLookup((Class) current)),
                    current -> declaredFieldsOf((Class) current)).iterator();
            Field field = null;
            while (candidates.hasNext()) {
                Field candidate = (Field) candidates.next();
                if (Equality.areEqual(candidate.getName(), name)) {
                    field = candidate;
                    break;
                }
            }
            Object value;
            if (field != null) {
                field.setAccessible(true);
                value = field.get(target);
            } else {
                value = null;
            }
            outcome = Outcome.wrap(value);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return !Outcome.isFailure(outcome) ? outcome : null;
    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping it. The declared return type lets
     * callers write throw sneakyThrow(e) so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
