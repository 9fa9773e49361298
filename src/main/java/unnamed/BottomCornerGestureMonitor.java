/*
 * Watches raw touch input on the default display through a platform gesture monitor and turns a
 * recognized bottom-corner, two-finger or status-bar swipe into a workspace toggle. install builds
 * three recognizers kept in shared holders, registers a display listener that rebuilds them when
 * size, rotation or density change, and wires a proxied input listener whose calls land in
 * handleInvocation. On each touch event handleInvocation feeds the recognizers picked by the
 * enabled gesture list. When one confirms while the device is interactive and the foreground app
 * is not blocked, it resets the others, pilfers the pointers and posts toggleWorkspace. A
 * generation counter, bumped by updateDisplay, lets a posted toggle detect a display change and
 * skip itself.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Choreographer;
import android.view.Display;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import io.github.caldalin.nextep.workspace.SidebarSide;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class BottomCornerGestureMonitor {
    /**
     * Set only at the end of a successful install; while it is non-null, later install calls
     * return at once.
     */
    public static Object receiver;
    /**
     * The gesture monitor from monitorGestureInput, stored together with receiver once install
     * succeeds.
     */
    public static Object inputMonitor;
    /**
     * Incremented by bumpGeneration. toggleWorkspace compares the value captured at confirmation
     * with the current one, so a display change between posting and running cancels the toggle;
     * for example, captured 3, a rotation bumps it to 4, and the toggle is skipped.
     */
    public static int toggleGeneration;
    /**
     * Assigned at the end of install to reset all three recognizers. It is null until then, which
     * is why bumpGeneration checks it before invoking.
     */
    public static Function0 workspaceToggle;
    public static final BottomCornerGestureMonitor INSTANCE = new BottomCornerGestureMonitor();

    /**
     * Adapts resetStates to a no-argument callback returning the unit value, the shape stored in
     * workspaceToggle.
     */
    public static UnitValue resetStatesCallback(DialogHolder detector, DialogHolder twoFingerTracker, DialogHolder statusBarTracker) {
        resetStates(detector, twoFingerTracker, statusBarTracker);
        return UnitValue.INSTANCE;
    }

    /**
     * Compares the display's real size, rotation and current density with the cached values and
     * returns if all three match. Otherwise it bumps the generation, stores the new values and
     * replaces all three recognizers with fresh ones built for the new density, so thresholds
     * never mix old and new metrics. viewport is changed in place because the input handler holds
     * the same Point.
     */
    public static final void updateDisplay(Display display, Context context, Point viewport, Counter rotation, DensityHolder density, BottomCornerGestureMonitor monitor, DialogHolder detector, Function0 isInteractive, DialogHolder twoFingerTracker, DialogHolder statusBarTracker) {
        Point size = new Point();
        display.getRealSize(size);
        int currentRotation = display.getRotation();
        float currentDensity = context.getResources().getDisplayMetrics().density;
        // On the first call from install the viewport is still (0,0), so this test fails for any
        // real display size and the recognizers are rebuilt even though rotation and density were
        // already set.
        if (Intrinsics.areEqual(viewport, size) && rotation.value == currentRotation && density.value == currentDensity) {
            return;
        }
        // Bumping first makes any pending toggle from the old geometry skip itself and, once
        // installed, resets the old recognizers through workspaceToggle.
        monitor.bumpGeneration();
        viewport.set(size.x, size.y);
        rotation.value = currentRotation;
        density.value = currentDensity;
        detector.value = new CornerDetector(density.value, Defaults.INSTANCE.defaultConfig(), isInteractive);
        twoFingerTracker.value = new SwipeTracker(density.value);
        // The status-bar tracker also gets the status bar height in pixels, or 0 when the
        // framework dimension is not found.
        statusBarTracker.value = new SwipeDirectionTracker(density.value, monitor.statusBarHeight(context), false, 4, null);
    }

    /**
     * Target of the re-post in install when it is called off the main thread.
     */
    public static void installFromMainThread(Context context) {
        INSTANCE.install(context);
    }

    // Handles calls made on the proxied input event listener.
    public static Object handleInvocation(BottomCornerGestureMonitor monitor, DialogHolder cornerSides, DialogHolder cornerHolder, Function0 isInteractive, Context context, AppInfo appInfo, DialogHolder twoFingerHolder, DialogHolder statusBarHolder, Method pilferPointers, Object gestureMonitor, Handler handler, AccessibilityManager accessibilityManager, Point viewport, Counter rotation, Object proxy, Method invokedMethod, Object[] args) {
        // Object methods are answered here so the proxy can be compared and hashed. onInputEvent
        // returns a Boolean telling the receiver whether the event was handled, and any other
        // method returns null.
        String name = invokedMethod.getName();
        if (name != null) {
            switch (name) {
                case "toString":
                    return "NeXtepBottomCornerInputListener";
                case "equals":
                    // equals is true only when the first argument is this same proxy instance, so
                    // two listeners never compare equal.
                    return proxy == (args != null ? ArrayOps.firstOrNull(args) : null);
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "onInputEvent": {
                    Object first = args != null ? ArrayOps.firstOrNull(args) : null;
                    MotionEvent event = first instanceof MotionEvent ? (MotionEvent) first : null;
                    if (event != null) {
                        // Recorded for every motion event, before any source or gesture filtering.
                        TouchInterceptor.INSTANCE.markInputSeen();
                    }
                    // TouchInterceptor gets the first claim on touchscreen events; when it handles
                    // one, the event is reported as handled and no recognizer sees it.
                    if (event != null && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)
                            && TouchInterceptor.INSTANCE.handleTouch(event.getActionMasked(), event.getRawX(), event.getRawY())) {
                        return true;
                    }
                    boolean consumed = false;
                    Object outcome;
                    // Everything below is caught as a failure outcome, so one bad event resets the
                    // recognizers and reports the event as unhandled instead of throwing into the
                    // input receiver.
                    try {
                        Result.Companion companion = Result.Companion;
                        if (event != null && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                            // Diagnostic failures are caught separately so they never stop gesture
                            // detection.
                            try {
                                TouchDiagnostics.instance.onTouch(context, event, (Boolean) isInteractive.invoke());
                                Result.wrap(UnitValue.INSTANCE);
                            } catch (Throwable th) {
                                Result.Companion companion2 = Result.Companion;
                                Result.wrap(ResultUtils.wrapFailure(th));
                            }
                        }
                        // Each new touch starts from reset recognizers and a fresh read of the
                        // enabled gestures, so a settings change takes effect at the next
                        // ACTION_DOWN and never in the middle of a gesture.
                        if (event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            resetStates(cornerHolder, twoFingerHolder, statusBarHolder);
                            List gestures = ExtraFlags.INSTANCE.getEnabledGestures();
                            cornerSides.value = gestures;
                            ((CornerDetector) cornerHolder.value).setLeftCorner(gestures.contains("bottom_left"));
                            ((CornerDetector) cornerHolder.value).setRightCorner(((List) cornerSides.value).contains("bottom_right"));
                        }
                        // Events from other sources, or all events while gestures are turned off,
                        // take the else branch and reset every recognizer.
                        if (event != null && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN) && ExtraFlags.INSTANCE.areGesturesEnabled()) {
                            Iterable enabled = (Iterable) cornerSides.value;
                            Collection detectors = new ArrayList<>(ListUtils.collectionSizeOrDefault(enabled, 10));
                            for (String gesture : (Iterable<String>) enabled) {
                                // detectorFor maps each enabled name to its holder's recognizer;
                                // names other than two_finger and status_bar_swipe all map to the
                                // corner detector.
                                detectors.add(detectorFor(twoFingerHolder, statusBarHolder, cornerHolder, gesture));
                            }
                            SwipeState confirmed = null;
                            // Both corner names map to one detector, which is fed once.
                            for (Object candidateObject : (Iterable) ListUtils.distinct(ListUtils.filterNotNull(detectors))) {
                                SwipeState candidate = (SwipeState) candidateObject;
                                // A candidate is skipped when it is the two-finger tracker while
                                // touch exploration is on, or when this is not a down event and it
                                // is not tracking, so only recognizers that accepted the down keep
                                // receiving events. Through short-circuiting, feedDetector runs
                                // only for candidates past both tests. The first CONFIRMED result
                                // wins, and the break means later candidates do not see this
                                // event.
                                if (candidate instanceof SwipeTracker && accessibilityManager != null
                                        && accessibilityManager.isTouchExplorationEnabled()
                                        || event.getActionMasked() != MotionEvent.ACTION_DOWN && !candidate.isTracking()
                                        || feedDetector(event, viewport, statusBarHolder, cornerHolder, rotation, candidate)
                                        != CornerDetector.Result.CONFIRMED) {
                                    continue;
                                }
                                confirmed = candidate;
                                break;
                            }
                            // Only the corner detector reports abandoned gestures; its reason is
                            // read after every event and logged when present.
                            String abandoned = ((CornerDetector) cornerHolder.value).takeAbandonedReason();
                            if (abandoned != null) {
                                Logger.instance.info("bottom_corner_gesture", "Abandoned " + abandoned);
                            }
                            // A confirmation while the screen is off or the keyguard is locked is
                            // dropped without resetting, and the event is not consumed.
                            if (confirmed != null && (Boolean) isInteractive.invoke()) {
                                // In front of a blocked app every recognizer is reset and the
                                // event passes through unconsumed.
                                if (monitor.isBlockedByApp(context, appInfo)) {
                                    resetStates(cornerHolder, twoFingerHolder, statusBarHolder);
                                } else {
                                    // Every recognizer except the confirmed one is reset, so a
                                    // second gesture cannot confirm from the same touch stream.
                                    Iterable all = CollectionUtils2.listOf(new SwipeState[]{(SwipeState) cornerHolder.value,
                                            (SwipeState) twoFingerHolder.value, (SwipeState) statusBarHolder.value});
                                    ArrayList others = new ArrayList<>();
                                    for (Object other : all) {
                                        if ((SwipeState) other != confirmed) {
                                            others.add(other);
                                        }
                                    }
                                    int size = others.size();
                                    for (int i = 0; i < size; i++) {
                                        ((SwipeState) others.get(i)).reset();
                                    }
                                    // pilferPointers makes the platform cancel this pointer stream
                                    // for the windows that were receiving it, so the app
                                    // underneath does not also act on the swipe.
                                    pilferPointers.invoke(gestureMonitor);
                                    Logger.instance.info("bottom_corner_gesture", "Confirmed "
                                            + confirmed.getClass().getSimpleName() + " " + confirmed.getLabel());
                                    // Captured now so toggleWorkspace can detect a display change
                                    // that happens before the posted toggle runs.
                                    int generation = toggleGeneration;
                                    SidebarSide side = confirmed.getSidebarSide();
                                    // A downward two-finger swipe first calls
                                    // DelayedOpenHelper.prepare, then toggles after 380 ms; every
                                    // other gesture is posted with no delay, which still runs
                                    // after this event has returned.
                                    boolean delayed = confirmed instanceof SwipeTracker && ((SwipeTracker) confirmed).isDownSwipe();
                                    if (delayed) {
                                        DelayedOpenHelper.INSTANCE.prepare(context);
                                    }
                                    handler.postDelayed(() -> toggleWorkspace(monitor, generation, isInteractive, side),
                                            delayed ? 380L : 0L);
                                    consumed = true;
                                }
                            }
                        } else {
                            resetStates(cornerHolder, twoFingerHolder, statusBarHolder);
                        }
                        outcome = Result.wrap(consumed);
                    } catch (Throwable th) {
                        Result.Companion companion3 = Result.Companion;
                        outcome = Result.wrap(ResultUtils.wrapFailure(th));
                    }
                    // Any failure resets all recognizers, is logged, and the event is reported as
                    // unhandled so normal input delivery continues.
                    Throwable failure = Result.exceptionOrNull(outcome);
                    if (failure != null) {
                        resetStates(cornerHolder, twoFingerHolder, statusBarHolder);
                        Logger.instance.warn("bottom_corner_gesture", "Input observation failed open", failure);
                        outcome = Boolean.FALSE;
                    }
                    return (Boolean) outcome;
                }
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Entry point for DisplayChangeListener; it does exactly what updateDisplay does.
     */
    public static final void refreshDisplay(Display display, Context context, Point viewport, Counter rotation, DensityHolder density, BottomCornerGestureMonitor monitor, DialogHolder detector, Function0 isInteractive, DialogHolder twoFingerTracker, DialogHolder statusBarTracker) {
        updateDisplay(display, context, viewport, rotation, density, monitor, detector, isInteractive, twoFingerTracker, statusBarTracker);
    }

    /**
     * Runs on the main handler, up to 380 ms after confirmation, so it checks both the generation
     * and the interactive state again at that time. Exceptions from the toggle are logged, never
     * thrown.
     */
    public static void toggleWorkspace(BottomCornerGestureMonitor monitor, int generation, Function0 isInteractive, SidebarSide side) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // Skip the toggle if the display changed since the gesture was confirmed.
            if (toggleGeneration == generation && (Boolean) isInteractive.invoke()) {
                ExtraFlags.INSTANCE.toggleWorkspace(side);
            }
            result = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable failure = Result.exceptionOrNull(result);
        if (failure != null) {
            Logger.instance.warn("bottom_corner_gesture", "Workspace toggle failed", failure);
        }
    }

    /**
     * Dispatches on the recognizer. A SwipeTracker gets pointers 0 and 1, with NaN coordinates
     * when only one pointer is down, plus the full viewport. The status-bar tracker gets only the
     * viewport width. Anything else is treated as the corner detector and also gets the rotation.
     */
    public static final CornerDetector.Result feedDetector(MotionEvent event, Point viewport, DialogHolder statusBarTracker, DialogHolder detector, Counter rotation, SwipeState gesture) {
        if (gesture instanceof SwipeTracker) {
            return ((SwipeTracker) gesture).update(event.getActionMasked(), event.getRawX(0), event.getRawY(0),
                    event.getPointerCount() > 1 ? event.getRawX(1) : Float.NaN,
                    event.getPointerCount() > 1 ? event.getRawY(1) : Float.NaN, event.getPointerCount(),
                    event.getEventTime(), viewport.x, viewport.y);
        }
        // Matched by equality against the holder's current value, because updateDisplay may have
        // replaced the tracker since install.
        if (Intrinsics.areEqual(gesture, statusBarTracker.value)) {
            return ((SwipeDirectionTracker) statusBarTracker.value).onTouchEvent(event.getActionMasked(), event.getRawX(),
                    event.getRawY(), event.getPointerCount(), event.getEventTime(), viewport.x);
        }
        return ((CornerDetector) detector.value).classify(event.getActionMasked(), event.getRawX(), event.getRawY(),
                event.getPointerCount(), event.getEventTime(), viewport.x, viewport.y, rotation.value);
    }

    /**
     * Used by DisplayChangeListener to reset every recognizer when a refresh fails.
     */
    public static final void resetAll(DialogHolder detector, DialogHolder twoFingerTracker, DialogHolder statusBarTracker) {
        resetStates(detector, twoFingerTracker, statusBarTracker);
    }

    /**
     * bottom_left, bottom_right and any unknown name all return the same corner detector, which
     * the caller removes as duplicates.
     */
    public static final SwipeState detectorFor(DialogHolder twoFingerTracker, DialogHolder statusBarTracker, DialogHolder detector, String gesture) {
        if (Intrinsics.areEqual(gesture, "two_finger")) {
            return (SwipeState) twoFingerTracker.value;
        }
        if (Intrinsics.areEqual(gesture, "status_bar_swipe")) {
            return (SwipeState) statusBarTracker.value;
        }
        return (SwipeState) detector.value;
    }

    /**
     * False when either manager is null, when the screen is not interactive, or while the keyguard
     * is locked.
     */
    public static boolean isInteractive(PowerManager powerManager, KeyguardManager keyguard) {
        return powerManager != null && powerManager.isInteractive() && keyguard != null && !keyguard.isKeyguardLocked();
    }

    /**
     * Resets the corner detector, two-finger tracker and status-bar tracker in that order; each
     * holder must already hold a recognizer.
     */
    public static final void resetStates(DialogHolder detector, DialogHolder twoFingerTracker, DialogHolder statusBarTracker) {
        Iterator iterator = CollectionUtils2.listOf(new SwipeState[]{(SwipeState) detector.value,
                (SwipeState) twoFingerTracker.value, (SwipeState) statusBarTracker.value}).iterator();
        while (iterator.hasNext()) {
            ((SwipeState) iterator.next()).reset();
        }
    }

    public final void bumpGeneration() {
        toggleGeneration++;
        if (workspaceToggle != null) {
            workspaceToggle.invoke();
        }
    }

    /**
     * Looks up the framework's status_bar_height dimension by name; getIdentifier returns 0 when
     * it is absent, which yields a height of 0.
     */
    public final float statusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            return res.getDimension(id);
        }
        return 0.0f;
    }

    /**
     * Must run on the main looper, because the input receiver, the display listener and the posted
     * toggles all share unsynchronized state on that thread; calls from other threads are
     * re-posted there.
     */
    public final void install(Context context) {
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            new Handler(Looper.getMainLooper()).post(() -> installFromMainThread(context));
            return;
        }
        if (receiver != null) {
            return;
        }
        // Declared outside the try so failure cleanup can unregister a display listener that was
        // already registered.
        DialogHolder listenerHolder = new DialogHolder();
        DisplayManager dm = null;
        Object gestureMonitor = null;
        Object created = null;
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            dm = context.getSystemService(DisplayManager.class);
            // Display 0 is the default display; only that display is monitored.
            Display display = dm.getDisplay(0);
            if (display == null) {
                throw new IllegalStateException("Default display unavailable");
            }
            KeyguardManager km = context.getSystemService(KeyguardManager.class);
            PowerManager pm = context.getSystemService(PowerManager.class);
            // Hidden platform APIs are reached through reflection.
            Class<?> inputGlobal = Class.forName("android.hardware.input.InputManagerGlobal");
            Object inputGlobalInstance = inputGlobal.getMethod("getInstance").invoke(null);
            gestureMonitor = inputGlobal.getMethod("monitorGestureInput", String.class, Integer.TYPE).invoke(inputGlobalInstance, "NeXtep-bottom-corners", 0);
            Method pilfer = gestureMonitor.getClass().getMethod("pilferPointers");
            Point viewport = new Point();
            // Evaluated again on every event and toggle, so it reflects the current screen and
            // keyguard state.
            Function0 isInteractive = () -> isInteractive(pm, km);
            AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
            AppInfo appInfo = new AppInfo(context);
            DensityHolder densityHolder = new DensityHolder();
            densityHolder.value = context.getResources().getDisplayMetrics().density;
            DialogHolder cornerHolder = new DialogHolder();
            cornerHolder.value = new CornerDetector(densityHolder.value, Defaults.INSTANCE.defaultConfig(), isInteractive);
            DialogHolder twoFingerHolder = new DialogHolder();
            twoFingerHolder.value = new SwipeTracker(densityHolder.value);
            DialogHolder statusBarHolder = new DialogHolder();
            statusBarHolder.value = new SwipeDirectionTracker(densityHolder.value, statusBarHeight(context), false, 4, null);
            DialogHolder cornerSides = new DialogHolder();
            // Both corners are assumed enabled until the first ACTION_DOWN reads the real list.
            cornerSides.value = CollectionUtils2.listOf("bottom_left", "bottom_right");
            Counter rotationReference = new Counter();
            rotationReference.value = display.getRotation();
            updateDisplay(display, context, viewport, rotationReference, densityHolder, this, cornerHolder, isInteractive, twoFingerHolder, statusBarHolder);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            DisplayChangeListener displayListener = new DisplayChangeListener(display, context, viewport, rotationReference, densityHolder, this, cornerHolder, isInteractive, twoFingerHolder, statusBarHolder);
            // Display callbacks arrive on the main handler, the same thread as input callbacks, so
            // the holders are never updated concurrently.
            dm.registerDisplayListener(displayListener, mainHandler);
            listenerHolder.value = displayListener;
            Class<?> receiverClass = Class.forName("android.view.BatchedInputEventReceiver$SimpleBatchedInputEventReceiver");
            Class<?> listenerClass = Class.forName(receiverClass.getName() + "$InputEventListener");
            Object monitorRef = gestureMonitor;
            // The listener interface is hidden, so it is implemented through a dynamic proxy.
            InvocationHandler listenerHandler = (proxyInstance, invokedMethod, invokedArgs) -> handleInvocation(this, cornerSides, cornerHolder, isInteractive, context, appInfo, twoFingerHolder, statusBarHolder, pilfer, monitorRef, mainHandler, accessibilityManager, viewport, rotationReference, proxyInstance, invokedMethod, invokedArgs);
            Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, listenerHandler);
            // The receiver reads events from the gesture monitor's input channel and calls the
            // proxy on the main looper.
            created = receiverClass.getConstructor(Class.forName("android.view.InputChannel"), Looper.class, Choreographer.class, listenerClass).newInstance(gestureMonitor.getClass().getMethod("getInputChannel").invoke(gestureMonitor), Looper.getMainLooper(), Choreographer.getInstance(), proxy);
            // With batching off, each move event is delivered to the listener as it arrives.
            receiverClass.getMethod("setBatchingEnabled", Boolean.TYPE).invoke(created, Boolean.FALSE);
            // The statics are assigned only after every reflective step succeeded, so a failed
            // install leaves receiver null and can be tried again.
            inputMonitor = gestureMonitor;
            receiver = created;
            // Assigned after the first updateDisplay so that the initial geometry bump during
            // install does not trigger a reset.
            workspaceToggle = () -> resetStatesCallback(cornerHolder, twoFingerHolder, statusBarHolder);
            Logger.instance.info("bottom_corner_gesture", "Installed default-display corner gesture monitor");
            result = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(th));
        }
        // On failure the display listener is unregistered, and an exception from unregistering is
        // rethrown out of install. The receiver and the gesture monitor are then disposed.
        Throwable failure = Result.exceptionOrNull(result);
        if (failure != null) {
            DisplayManager.DisplayListener registered = (DisplayManager.DisplayListener) listenerHolder.value;
            if (registered != null) {
                Object unregisterResult;
                try {
                    UnitValue unit;
                    if (dm != null) {
                        dm.unregisterDisplayListener(registered);
                        unit = UnitValue.INSTANCE;
                    } else {
                        unit = null;
                    }
                    unregisterResult = Result.wrap(unit);
                } catch (Throwable th) {
                    Result.Companion companion3 = Result.Companion;
                    unregisterResult = Result.wrap(ResultUtils.wrapFailure(th));
                }
                ResultUtils.throwOnFailure(unregisterResult);
            }
            // The receiver is disposed before the monitor; null entries are skipped, and any
            // failure to dispose is ignored.
            for (Object target : CollectionUtils2.listOf(created, gestureMonitor)) {
                try {
                    Result.Companion companion4 = Result.Companion;
                    Object disposed = null;
                    if (target != null) {
                        Method dispose = target.getClass().getMethod("dispose");
                        if (dispose != null) {
                            disposed = dispose.invoke(target);
                        }
                    }
                    Result.wrap(disposed);
                } catch (Throwable th) {
                    Result.Companion companion5 = Result.Companion;
                    Result.wrap(ResultUtils.wrapFailure(th));
                }
            }
            Logger.instance.warn("bottom_corner_gesture", "Unable to install gesture monitor", failure);
        }
    }

    /**
     * Returns false without checking the foreground app when ExtraFlags reports blocking as
     * disabled. Otherwise it passes the foreground task's package, which may be null, the home
     * package and a per-package checker to BlockedGestureCheck.
     */
    public final boolean isBlockedByApp(Context context, AppInfo appInfo) {
        ExtraFlags extraFlags = ExtraFlags.INSTANCE;
        if (extraFlags.isDisabled()) {
            return false;
        }
        AppInfo.ResolvedTask task = appInfo.resolveTask();
        ComponentName componentName = task != null ? task.getComponent() : null;
        String packageName = componentName != null ? componentName.getPackageName() : null;
        boolean blocked = BlockedGestureCheck.INSTANCE.isBlocked(false, packageName, PanesIntentFactory.INSTANCE.resolveHomePackage(context), new GestureBlockedChecker(extraFlags));
        if (blocked) {
            Logger.instance.info("bottom_corner_gesture", "Ignored open in front of blocked package=" + packageName);
        }
        return blocked;
    }
}
