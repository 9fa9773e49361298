/*
 * Watches touchscreen input on the default display through a hidden gesture-input monitor and
 * feeds each event into a GestureTracker. On a confirmed edge swipe it runs the probe action on
 * the main thread. install creates the monitor and a batched input receiver whose listener is a
 * dynamic proxy routed to invokeListener, and remove disposes both. The inputMonitor and
 * inputReceiver fields are the only installed state: install returns early while a receiver is
 * stored, and remove returns early while both are null. Failures during setup or event handling
 * are logged and absorbed instead of being thrown to the caller.
 */
package io.github.caldalin.nextep.systemui;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Display;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.Action;
import unnamed.ArrayOps;
import unnamed.Logger;
import unnamed.GestureClock;
import unnamed.Result;
import unnamed.ResultUtils;
import unnamed.UnitValue;

public final class EdgeBackMonitor {
    public final Context context;
    /**
     * Called on every down event to supply the GestureTracker.Region for that gesture.
     */
    public final Action edgeConfig;
    /**
     * Invoked on the main thread when a swipe is confirmed; its return value is only logged.
     */
    public final Action probe;
    /**
     * Assigned together with inputReceiver, and only after every step of install has succeeded.
     */
    public Object inputMonitor;
    public Object inputReceiver;

    public EdgeBackMonitor(
            Context context,
            Action edgeConfig,
            Action probe) {
        this.context = context;
        this.edgeConfig = edgeConfig;
        this.probe = probe;
    }

    public final void install() {
        // Makes repeated install calls do nothing once a receiver is stored.
        if (this.inputReceiver != null) {
            return;
        }
        // Declared outside the try so that a monitor or receiver created before a later step
        // throws can still be disposed.
        Object receiver = null;
        Object nativeMonitor = null;
        Object result;
        try {
            final Result.Companion companion2 = Result.Companion;
            Display display = this.context.getSystemService(DisplayManager.class).getDisplay(0);
            if (display == null) {
                throw new IllegalStateException("Default display unavailable");
            }
            // Hidden framework classes are reached through reflection.
            Class<?> inputManagerGlobalClass = Class.forName("android.hardware.input.InputManagerGlobal");
            Object inputManagerGlobal = inputManagerGlobalClass.getMethod("getInstance").invoke((Object) null);
            nativeMonitor =
                    inputManagerGlobalClass.getMethod("monitorGestureInput", String.class, Integer.TYPE).invoke(inputManagerGlobal, "NeXtep-wide-back", 0);
            final Method pilferPointers = nativeMonitor.getClass().getMethod("pilferPointers");
            // The tracker and displaySize are created once per install, captured by the proxy, and
            // shared by every event this receiver delivers.
            GestureTracker tracker = new GestureTracker(context.getResources().getDisplayMetrics().density);
            Point displaySize = new Point();
            // Events arrive on the main looper, and confirmed swipes post the probe to that same
            // looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Class<?> receiverClass = Class.forName("android.view.BatchedInputEventReceiver$SimpleBatchedInputEventReceiver");
            Class<?> listenerClass = Class.forName(receiverClass.getName() + "$InputEventListener");
            final Object monitor = nativeMonitor;
            // The listener interface is hidden, so it is implemented through a dynamic proxy.
            Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[] {listenerClass}, (proxy, method, args) -> invokeListener(this, tracker, display, displaySize, pilferPointers, monitor, mainHandler, proxy, method, args));
            // The receiver reads the monitor's input channel on the main looper with the main
            // Choreographer. Batching is then disabled so events reach the listener one by one.
            receiver = receiverClass.getConstructor(Class.forName("android.view.InputChannel"), Looper.class, Choreographer.class, listenerClass).newInstance(nativeMonitor.getClass().getMethod("getInputChannel").invoke(nativeMonitor), Looper.getMainLooper(), Choreographer.getInstance(), listener);
            receiverClass.getMethod("setBatchingEnabled", Boolean.TYPE).invoke(receiver, false);
            // Because the fields are set last, a failed install leaves them null and a later
            // install call can try again.
            this.inputMonitor = nativeMonitor;
            this.inputReceiver = receiver;
            Logger.instance.info("wide_back", "Edge-back monitor installed");
            result = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            Result.Companion companion3 = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }
        // On failure, whatever was created so far is disposed; the fields were never set, so
        // nothing else needs undoing.
        Throwable th = Result.exceptionOrNull(result);
        if (th != null) {
            disposeQuietly(receiver, nativeMonitor);
            Logger.instance.warn("wide_back", "Edge-back monitor unavailable", th);
        }
    }

    public final void remove() {
        if (this.inputReceiver == null && this.inputMonitor == null) {
            return;
        }
        // Disposes the receiver before the monitor and ignores errors from either, then clears
        // both fields.
        disposeQuietly(this.inputReceiver, this.inputMonitor);
        this.inputReceiver = null;
        this.inputMonitor = null;
        Logger.instance.info("wide_back", "Edge-back monitor removed");
    }

    /**
     * Dispatches calls made on the listener proxy. The Object methods get identity semantics,
     * onInputEvent drives the tracker, and any other method returns null.
     */
    public static Object invokeListener(final EdgeBackMonitor monitor, final GestureTracker tracker, final Display display, final Point displaySize, final Method pilferPointers, final Object nativeMonitor, final Handler mainHandler, Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        if (methodName != null) {
            switch (methodName) {
                case "equals":
                    // equals is true only when the first argument is this same proxy, which keeps
                    // it consistent with the identityHashCode used for hashCode.
                    return Boolean.valueOf(proxy == (args != null ? ArrayOps.firstOrNull(args) : null));
                case "hashCode":
                    return Integer.valueOf(System.identityHashCode(proxy));
                case "toString":
                    return "NeXtepWideEdgeBackListener";
                case "onInputEvent": {
                    Object result;
                    try {
                        Result.Companion companion = Result.Companion;
                        Object firstArg = args != null ? ArrayOps.firstOrNull(args) : null;
                        MotionEvent event = firstArg instanceof MotionEvent ? (MotionEvent) firstArg : null;
                        // 4098 is InputDevice.SOURCE_TOUCHSCREEN.
                        if (event != null && event.isFromSource(4098)) {
                            // A masked action of 0 starts a gesture. Only then is the real display
                            // size refreshed and the edge region fetched, so a changed size or
                            // region applies from the next gesture on.
                            boolean down = event.getActionMasked() == 0;
                            if (down) {
                                display.getRealSize(displaySize);
                            }
                            int actionMasked = event.getActionMasked();
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            int pointerCount = event.getPointerCount();
                            long eventTime = event.getEventTime();
                            int width = displaySize.x;
                            // A region is passed only with down events and is null for every other
                            // event.
                            GestureTracker.Region region = down ? (GestureTracker.Region) monitor.edgeConfig.invoke() : null;
                            GestureTracker.Decision decision = tracker.dispatch(actionMasked, rawX, rawY, pointerCount, eventTime, width, region);
                            switch (decision) {
                                case STARTED:
                                    Logger.instance.info("wide_back", "Edge swipe started x=" + (int) event.getRawX() + " y=" + (int) event.getRawY());
                                    break;
                                case CLAIMED:
                                    // A claimed swipe records its down time, then pilfers the
                                    // pointers so the rest of this gesture is withheld from other
                                    // windows.
                                    GestureClock.INSTANCE.markClaimed(event.getDownTime());
                                    pilferPointers.invoke(nativeMonitor);
                                    Logger.instance.info("wide_back", "Edge swipe claimed x=" + (int) event.getRawX() + " y=" + (int) event.getRawY());
                                    break;
                                case ABANDONED:
                                    Logger.instance.info("wide_back", "Edge swipe dropped action=" + event.getActionMasked() + " " + decision);
                                    break;
                                case CONFIRMED:
                                    // On confirmation, sendBack is posted to the main handler
                                    // rather than run while the input event is still being
                                    // dispatched.
                                    mainHandler.post(() -> sendBack(monitor));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // Any event that is not a touchscreen MotionEvent resets the tracker,
                            // cancelling a gesture in progress.
                            tracker.reset();
                        }
                        // The listener reports FALSE whether or not the event was used.
                        result = Result.wrap(Boolean.FALSE);
                    } catch (Throwable e) {
                        Result.Companion companion = Result.Companion;
                        result = Result.wrap(ResultUtils.wrapFailure(e));
                    }
                    Throwable th = Result.exceptionOrNull(result);
                    // On any exception, the tracker is reset and FALSE is returned, so event
                    // delivery carries on.
                    if (th != null) {
                        tracker.reset();
                        Logger.instance.warn("wide_back", "Input observation failed open", th);
                        result = Boolean.FALSE;
                    }
                    return result;
                }
                default:
                    break;
            }
        }
        // Unknown methods, and a null method name, return null.
        return null;
    }

    /**
     * Runs the probe on the main thread and logs its outcome without rethrowing.
     */
    public static void sendBack(EdgeBackMonitor monitor) {
        Logger log = Logger.instance;
        Action probe = monitor.probe;
        Object sent;
        try {
            Result.Companion companion = Result.Companion;
            sent = Result.wrap(probe.invoke());
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            sent = Result.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        // Example: a probe returning true logs sent=true, while a probe that throws logs
        // sent=false.
        log.info("wide_back", "Edge swipe back sent=" + String.valueOf(Result.isFailure(sent) ? fallback : sent));
    }

    /**
     * Calls dispose on each non-null argument through reflection, in argument order. A missing
     * method or a throwing dispose is caught for each object separately, so the remaining objects
     * are still disposed.
     */
    public final void disposeQuietly(Object... objectArray) {
        for (Object obj : objectArray) {
            try {
                Result.Companion companion = Result.Companion;
                Object disposed = null;
                if (obj != null) {
                    Method method = obj.getClass().getMethod("dispose");
                    disposed = method != null ? method.invoke(obj) : null;
                }
                Result.wrap(disposed);
            } catch (Throwable e) {
                Result.Companion companion = Result.Companion;
                Result.wrap(ResultUtils.wrapFailure(e));
            }
        }
    }

}
