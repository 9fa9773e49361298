/*
 * Defers the input manager's pointer-pilfer calls from the launcher package's uid while a finger
 * that went down near an enabled bottom corner is being classified, and replays them later.
 * hookInputManager places the hooks. Once the window manager reports ready, install registers a
 * pointer listener whose onTouchEvent feeds each MotionEvent to a CornerDetector and updates the
 * shared static state. InputRedirectHook asks tryHold whether to keep a pilfer. A kept pilfer is
 * replayed through releaseHold on a new touch-down, an ABANDONED result, a 3 s timeout, an
 * unclaimed confirmation or a workspace close. The hold fields are guarded by stateLock, and every
 * replay runs after the lock is left.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the desktop's pilfered touch stream while a bottom-corner finger is
 * still being classified, and releases it when the gesture ends, the hold times
 * out or the workspace closes.
 */
public final class CornerHoldController {

    /**
     * Single shared instance; the hooks and static helpers route through it, while the state
     * itself lives in static fields.
     */
    public static final CornerHoldController INSTANCE = new CornerHoldController();

    /**
     * Log tag, and also the circuit-breaker name for the pilfer hooks.
     */
    private static final String TAG = "miui_corner_hold";
    // A pilfer arriving up to this long after a confirmed corner gesture is still held.
    private static final long REJECTED_GRACE_MS = 120L;
    // A held pilfer is released after this long at the latest.
    private static final long HOLD_TIMEOUT_MS = 3_000L;
    // Maximum time since touch-down for an edge finger to count as claimed.
    private static final long TAP_WINDOW_MS = 300L;

    // ---- Corner-hold state ----------------------------------------------
    public static volatile Context context;
    /**
     * Uptime of the last pilfer that passed through unheld; releaseUnclaimed compares it with
     * confirmedAt. Long.MIN_VALUE means none yet.
     */
    public static volatile long lastActivityAt = Long.MIN_VALUE;
    /**
     * Uptime and raw position of the latest ACTION_DOWN; these are volatile because
     * EdgeRedirectHook reads them without stateLock.
     */
    public static volatile long downAt = Long.MIN_VALUE;
    public static volatile float downRawX;
    public static volatile float downRawY;
    /**
     * Uptime of the last CONFIRMED result; tryHold measures the 120 ms grace from it.
     */
    public static long confirmedAt = Long.MIN_VALUE;
    public static CornerDetector cornerDetector;
    /**
     * Bit 1 enables the left corner and bit 2 the right, as applied to the detector at touch-down;
     * 0 disables holding entirely.
     */
    public static int cornerMask;

    /**
     * Guards the hold fields below; a held pilfer is only replayed after this lock is released.
     */
    public static final Object stateLock = new Object();
    /**
     * True while the detector reports OBSERVING; only then does tryHold store a new pilfer.
     */
    public static boolean observing;
    public static boolean confirmed;
    /**
     * The deferred pilfer and the uptime it was stored; heldSince is reset to Long.MIN_VALUE
     * whenever the hold is cleared.
     */
    public static Action heldPilfer;
    public static long heldSince = Long.MIN_VALUE;
    /**
     * Whether a finger is down and its last raw position, read by onWorkspaceClosed to decide
     * whether to keep the pilfer.
     */
    public static boolean isTouching;
    public static float lastRawX;
    public static float lastRawY;
    /**
     * Set once under stateLock so that install runs its body only for the first caller.
     */
    public static volatile boolean installed;
    /**
     * Uid of the launcher package, resolved lazily; it stays -1 and is looked up again on the next
     * call if the lookup fails.
     */
    public static int launcherUid = -1;
    /**
     * Uptimes of the last logged start, end and timeout lines, used for one-second log throttling.
     */
    public static long startedAt = Long.MIN_VALUE;
    public static long releasedAt = Long.MIN_VALUE;
    public static long timeoutAt = Long.MIN_VALUE;
    public static ContentObserver settingsObserver;

    /**
     * Used by the hooks to obtain a Context from a window manager service instance; it is given
     * the field name mContext.
     */
    public static final ReflectiveField contextHolder =
            new ReflectiveField(AspectTable.listOf("mContext"), null, null, 6, null);

    /**
     * Main-looper handler that runs the hold timeouts, reached through getHandler.
     */
    public static final LazyValue handlerLazy =
            FlowFactory.createFlow(() -> new Handler(Looper.getMainLooper()));

    /**
     * Static entry points so that the hook classes and lambdas can reach the instance methods.
     */
    public static final void installOn(CornerHoldController controller, Context context) {
        controller.install(context);
    }

    public static final boolean tryHoldStatic(CornerHoldController controller, Context context, int uid, Action pilfer) {
        return controller.tryHold(context, uid, pilfer);
    }

    public static final ReflectiveField getContextHolder() {
        return contextHolder;
    }

    public static final float getDownRawX() {
        return downRawX;
    }

    public static final float getDownRawY() {
        return downRawY;
    }

    public static final long getDownAt() {
        return downAt;
    }

    public static final Context getContext() {
        return context;
    }

    public static final void setLastActivityAt(long at) {
        lastActivityAt = at;
    }

    /**
     * Installs the pilfer hold, the window manager start hook, the hand-over guard
     * and the pre-start guard.
     */
    public final void hookInputManager(XposedModule module, ClassLoader hostClassLoader) {
        // requestRedirect is resolved first, so a missing input manager class fails the whole
        // setup before any hook is placed.
        try {
            Class<?> inm = hostClassLoader.loadClass("com.android.server.input.MiuiInputManagerService");
            var redirect = inm.getDeclaredMethod("requestRedirect", int.class, int.class);
            redirect.setAccessible(true);

            // Collects every pilferPointers overload with at most one parameter from both the
            // monitor host and the service, so that each one is deferred the same way.
            var candidates = new ArrayList<Method>();
            for (String className : List.of("com.android.server.input.InputManagerService$InputMonitorHost",
                    "com.android.server.input.InputManagerService")) {
                var hostClass = hostClassLoader.loadClass(className);
                var methods = hostClass.getDeclaredMethods();
                var matched = new ArrayList<Method>();
                for (Method m : methods) {
                    if (m.getName().equals("pilferPointers") && m.getParameterCount() <= 1) {
                        matched.add(m);
                    }
                }
                candidates.addAll(matched);
            }

            for (Method target : candidates) {
                // The ORIGIN invoker calls the unhooked method, so replaying a held pilfer does
                // not pass through InputRedirectHook again.
                var invoker = module.getInvoker(target).setType(XposedInterface.Invoker.Type.ORIGIN);
                module.hook(target).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker(TAG, new InputRedirectHook(invoker)));
            }

            try {
                // Installs the corner listener once the window manager is ready, using its
                // Context; errors inside the hook are swallowed so startup continues.
                module.hook(hostClassLoader.loadClass("com.android.server.wm.WindowManagerService")
                                .getDeclaredMethod("systemReady"))
                        .intercept(CircuitBreaker.instance.wrapWithCircuitBreaker("miui_corner_hold_start",
                                new XposedInterface.Hooker() {
                                    @Override
                                    public Object intercept(XposedInterface.Chain chain) {
                                        // The original runs first, so the service has finished
                                        // starting before install reads its context.
                                        Object result = chain.proceed();
                                        try {
                                            Object windowService = chain.getThisObject();
                                            Object value = windowService != null
                                                    ? getContextHolder().get(windowService)
                                                    : null;
                                            if (value instanceof Context serviceContext) {
                                                installOn(CornerHoldController.this, serviceContext);
                                            }
                                        } catch (Throwable ignored) {
                                        }
                                        return result;
                                    }
                                }));
            } catch (Throwable e) {
                Logger.instance.warn(TAG, "Window manager start unavailable; the desktop keeps corner touches", e);
            }

            // Unlike the start and pre-start hooks, a failure here propagates through sneakyThrow.
            module.hook(redirect).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker(
                    "miui_edge_redirect",
                    new EdgeRedirectHook()
            ));
            Logger.instance.info("miui_edge_redirect", "Installed desktop hand-over guard for claimed edge fingers");

            try {
                Method pre = hostClassLoader.loadClass("com.android.server.wm.WindowManagerService")
                        .getDeclaredMethod("startPreStartupAnimation", Intent.class, Bundle.class);
                module.hook(pre).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker("miui_pre_start", new PreStartHook()));
            } catch (Throwable e) {
                Logger.instance.warn("miui_pre_start", "Pre-start unavailable; the desktop keeps it", e);
            }
        } catch (Throwable t) {
            // Rethrows checked reflection failures unchanged, without wrapping them.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Registers the corner touch listener on the window manager and observes the
     * workspace closing. Runs only once.
     */
    public final void install(Context context) {
        // The check-and-set happens under stateLock, so two concurrent callers cannot both
        // register a listener.
        synchronized (stateLock) {
            if (installed) return;
            installed = true;
        }
        CornerHoldController.context = context;

        try {
            // Reaches the window manager binder through the hidden ServiceManager by reflection.
            Object windowManager = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class)
                    .invoke(null, "window");
            if (windowManager == null) throw new IllegalStateException("WindowManagerService unavailable");

            Class<?> listener = Class.forName("android.view.WindowManagerPolicyConstants$PointerEventListener");
            // display, size and handler are captured by the proxy and shared by every event; size
            // is filled on each touch-down that has a corner enabled.
            var display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
            var size = new Point();
            var handler = new Handler(Looper.getMainLooper());

            // A dynamic proxy implements the hidden listener interface, and every call on it goes
            // to pointerListenerInvoke.
            Object monitor = Proxy.newProxyInstance(listener.getClassLoader(),
                    new Class<?>[]{listener},
                    (proxy, method, args) -> pointerListenerInvoke(context, display, size, handler, proxy, method, args));

            windowManager.getClass()
                    .getMethod("registerPointerEventListener", listener, int.class)
                    .invoke(windowManager, monitor, 0); // display id
            Logger.instance.info(TAG, "Watching bottom-corner touches for the desktop's pilfer");
        } catch (Throwable t) {
            Logger.instance.warn(TAG, "Corner touches unavailable; the desktop keeps them", t);
        }

        try {
            // Only a change to inactive (FALSE) triggers a release; TRUE and null are ignored.
            settingsObserver = WorkspaceDesktopBridge.INSTANCE.observeActive(
                    context,
                    new Handler(Looper.getMainLooper()),
                    active -> {
                        if (Boolean.FALSE.equals(active)) onWorkspaceClosed();
                        return UnitValue.INSTANCE;
                    }
            );
        } catch (Throwable t) {
            Logger.instance.warn(TAG, "Workspace close observation unavailable; timeout release remains", t);
        }
    }

    private Object pointerListenerInvoke(Context context, Display display, Point size, Handler handler, Object proxy, Method method, Object[] args) {
        // Object methods are answered by identity so that the window manager can store and compare
        // the proxy; every other call returns null.
        switch (method.getName()) {
            case "onPointerEvent" -> {
                var event = (args != null ? ArrayOps.first(args) : null) instanceof MotionEvent m ? m : null;
                if (event != null) {
                    try {
                        // Errors while handling one event are swallowed so they do not reach the
                        // window manager's dispatch.
                        onTouchEvent(context, display, size, event, handler);
                    } catch (Throwable ignored) {
                    }
                }
            }
            case "equals" -> {
                return proxy == (args != null ? ArrayOps.first(args) : null);
            }
            case "hashCode" -> {
                return System.identityHashCode(proxy);
            }
            case "toString" -> {
                return "NeXtepCornerHoldListener";
            }
        }
        return null;
    }

    /**
     * Whether a pilfer is held: while a corner touch is still being classified, or
     * shortly after a corner gesture was confirmed.
     */
    public final boolean shouldHold(int cornerMask, boolean observing, long touchDownTime, long eventTime) {
        // tryHold passes confirmedAt as touchDownTime. Example: with mask 1, not observing and a
        // confirmation at 1000, a call at 1100 gives a gap of 100, which is at most 120, so the
        // pilfer is held; at 1200 it is not. A negative gap also declines.
        if (cornerMask == 0) return false;
        if (observing) return true;
        if (touchDownTime == Long.MIN_VALUE) return false;
        long sinceDown = eventTime - touchDownTime;
        return sinceDown >= 0 && sinceDown <= REJECTED_GRACE_MS;
    }

    public final boolean isWithinTapWindow(long elapsed) {
        // The window is inclusive: exactly 300 ms still counts, and a negative elapsed time never
        // does.
        return elapsed >= 0 && elapsed <= TAP_WINDOW_MS;
    }

    public final boolean tryHold(Context context, int uid, Action pilfer) {
        Action pilferToRelease = null;
        long pilferHeldMs = 0L;
        synchronized (stateLock) {
            // A negative uid means the package uid is not resolved yet.
            if (launcherUid < 0) {
                int value;
                try {
                    value = context.getPackageManager().getPackageUid("com.miui.home", 0);
                } catch (Throwable e) {
                    value = -1;
                }
                launcherUid = value;
            }
            // Pilfers from any other uid pass through untouched.
            if (uid != launcherUid) return false;

            long now = SystemClock.uptimeMillis();
            if (!INSTANCE.shouldHold(cornerMask, observing, confirmedAt, now)) return false;

            // While observing, the new pilfer replaces any held one and gets its own timeout. In
            // the grace period after a confirmation nothing is stored, yet true is still returned.
            if (observing) {
                pilferToRelease = heldPilfer;
                pilferHeldMs = INSTANCE.elapsedSince(heldSince, now);
                heldPilfer = pilfer;
                heldSince = now;
                // The timeout captures this pilfer, so checkTimeout ignores it if another pilfer
                // has replaced it by then.
                INSTANCE.getHandler().postDelayed(() -> onHoldTimeout(pilfer), HOLD_TIMEOUT_MS);
            }
            INSTANCE.markStart(now, observing ? "undecided" : "confirmed_grace");
        }
        // The replaced pilfer is replayed outside the lock.
        if (pilferToRelease != null) {
            Logger.instance.debug(TAG, "Released the previous pilfer before replacing its hold");
            INSTANCE.releaseHold(pilferToRelease, "replaced", pilferHeldMs);
        }
        return true;
    }

    public final void markStart(long now, String reason) {
        synchronized (stateLock) {
            // Logs at most once per second; startedAt advances only when a line is actually
            // logged.
            if (INSTANCE.isCooldownElapsed(CornerHoldController.startedAt, now)) {
                CornerHoldController.startedAt = now;
                Logger.instance.info(TAG, "miui_corner_hold start at=" + now + " reason=" + reason);
            }
        }
    }

    public final void markEnd(String reason, long heldMs) {
        long now = SystemClock.uptimeMillis();
        synchronized (stateLock) {
            // Throttled like markStart, but the line itself is written after leaving the lock.
            if (!INSTANCE.isCooldownElapsed(releasedAt, now)) return;
            releasedAt = now;
        }
        Logger.instance.info(TAG, "miui_corner_hold end heldMs=" + heldMs + " reason=" + reason);
    }

    public final void reportTimeout(long heldMs) {
        long now = SystemClock.uptimeMillis();
        synchronized (stateLock) {
            if (!INSTANCE.isCooldownElapsed(timeoutAt, now)) return;
            timeoutAt = now;
        }
        Logger.instance.debug(TAG, "miui_corner_hold timeout heldMs=" + heldMs + " limitMs=" + HOLD_TIMEOUT_MS);
    }

    public final Handler getHandler() {
        return (Handler) handlerLazy.getValue();
    }

    public final boolean isHoldExpired(long heldSinceAt, long nowAt) {
        // Example: a hold at 10000 is expired at 13000 but not at 12999. A clock earlier than
        // heldSinceAt never counts as expired.
        return nowAt >= heldSinceAt && (nowAt - heldSinceAt) >= HOLD_TIMEOUT_MS;
    }

    public final long elapsedSince(long heldSinceAt, long nowAt) {
        // Returns 0 when nothing is held or when the clock reads earlier than the stored time.
        return heldSinceAt == Long.MIN_VALUE || nowAt < heldSinceAt ? 0L : (nowAt - heldSinceAt);
    }

    public final boolean isCooldownElapsed(long previousAt, long nowAt) {
        // Example: with a previous stamp at 5000, a call at 5400 gives false and one at 6000 gives
        // true. No previous stamp, or a clock behind it, counts as elapsed.
        return previousAt == Long.MIN_VALUE ||
                nowAt < previousAt ||
                nowAt - previousAt >= 1_000L;
    }

    public static void onHoldTimeout(Action pilfer) {
        INSTANCE.checkTimeout(pilfer);
    }

    public final void checkTimeout(Action pilfer) {
        var expired = (Long) null;
        synchronized (stateLock) {
            // Acts only if the same pilfer is still held; the hold is cleared under the lock and
            // replayed after it.
            if (heldPilfer == pilfer && isHoldExpired(heldSince, SystemClock.uptimeMillis())) {
                expired = INSTANCE.elapsedSince(heldSince, SystemClock.uptimeMillis());
                heldPilfer = null;
                heldSince = Long.MIN_VALUE;
            }
        }
        if (expired != null) {
            reportTimeout(expired);
            releaseHold(pilfer, "timeout", expired);
        }
    }

    public static void onUnclaimed(Action pilfer) {
        INSTANCE.releaseUnclaimed(pilfer);
    }

    public final void releaseUnclaimed(Action pilfer) {
        var released = (Long) null;
        synchronized (stateLock) {
            // Replays only if no pilfer went through unheld since the confirmation; otherwise the
            // hold is just dropped below without any replay.
            if (heldPilfer == pilfer && lastActivityAt < confirmedAt) {
                released = INSTANCE.elapsedSince(heldSince, SystemClock.uptimeMillis());
                heldPilfer = null;
                heldSince = Long.MIN_VALUE;
            }
        }
        if (released != null) {
            releaseHold(pilfer, "unclaimed confirmed gesture", released);
            return;
        }
        synchronized (stateLock) {
            if (heldPilfer == pilfer) {
                heldPilfer = null;
                heldSince = Long.MIN_VALUE;
            }
        }
    }

    public final void releaseHold(Action pilfer, String reason, long heldMs) {
        // The end is logged before the replay, and a failing replay is logged but not rethrown.
        markEnd(reason, heldMs);
        try {
            pilfer.invoke();
        } catch (Throwable t) {
            Logger.instance.warn(TAG, "Held pilfer release failed reason=" + reason, t);
        }
    }

    public final void onTouchEvent(Context context, Display display, Point size, MotionEvent event, Handler handler) {
        var heldPilferToRelease = (Action) null;
        long heldPilferHeldMs = 0L;
        synchronized (stateLock) {
            // Every event updates the last position; only DOWN, UP and CANCEL change isTouching.
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();

            int activity = event.getActionMasked();
            switch (activity) {
                case MotionEvent.ACTION_DOWN -> isTouching = true;
                case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isTouching = false;
            }

            // A new touch-down starts from scratch: the previous hold is taken for replay, the
            // detector is reset and the enabled corners are read again.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downAt = SystemClock.uptimeMillis();
                confirmed = false;
                heldPilferToRelease = heldPilfer;
                heldPilferHeldMs = INSTANCE.elapsedSince(heldSince, SystemClock.uptimeMillis());
                heldPilfer = null;
                heldSince = Long.MIN_VALUE;
                observing = false;
                if (cornerDetector != null) cornerDetector.reset();
                cornerMask = WorkspaceDesktopBridge.INSTANCE.getCornerGestures(context);
                if (cornerMask != 0) {
                    // The real size is read only when a corner is enabled, so size otherwise keeps
                    // its previous value.
                    display.getRealSize(size);
                    CornerDetector d = cornerDetector;
                    if (d == null) {
                        d = cornerDetector = new CornerDetector(context.getResources()
                                .getDisplayMetrics().density, false, null, 6, null);
                    }
                    d.setLeftCorner((cornerMask & 1) != 0);
                    d.setRightCorner((cornerMask & 2) != 0);
                }
            }

            // Every event of the gesture is classified, including the touch-down just set up.
            if (cornerMask != 0 && cornerDetector != null) {
                var r = cornerDetector.classify(event.getActionMasked(), event.getRawX(), event.getRawY(),
                        event.getPointerCount(), event.getEventTime(), size.x, size.y, display.getRotation());
                switch (r) {
                    case OBSERVING -> observing = true;
                    case CONFIRMED -> {
                        observing = false;
                        confirmed = true;
                        confirmedAt = SystemClock.uptimeMillis();
                        // Released later unless a pilfer went through after the confirmation.
                        var pilfer = heldPilfer;
                        if (pilfer != null) {
                            handler.postDelayed(() -> onUnclaimed(pilfer), REJECTED_GRACE_MS);
                        }
                    }
                    case ABANDONED -> {
                        observing = false;
                        // An abandoned corner touch hands the pilfer back to the desktop at once.
                        heldPilferToRelease = heldPilfer;
                        heldPilferHeldMs = INSTANCE.elapsedSince(heldSince, SystemClock.uptimeMillis());
                        heldPilfer = null;
                        heldSince = Long.MIN_VALUE;
                    }
                    case IGNORED -> {
                    }
                }
            }
        }

        // Replay happens outside the lock, both for a new touch-down and for an abandonment.
        if (heldPilferToRelease != null) {
            INSTANCE.releaseHold(heldPilferToRelease, "gesture ended", heldPilferHeldMs);
            Logger.instance.info(TAG, "Handed the held pilfer back to the desktop");
        }
    }

    /**
     * Clears the hold when the workspace closes, keeping the pilfer for a corner
     * swipe that is still in progress.
     */
    public final void onWorkspaceClosed() {
        var released = (HoldSnapshot) null;
        synchronized (stateLock) {
            // The pilfer is kept only when a corner is enabled and a finger is down that is either
            // confirmed or over a matching corner; a mask of 0 or no finger down always releases.
            final boolean releasePilfer = INSTANCE.shouldRelease(
                    cornerMask,
                    isTouching,
                    isTouching && (confirmed || (cornerDetector != null && cornerDetector.matchesCorner(lastRawX, lastRawY)))
            );
            final var pilferToRelease = heldPilfer;
            final var pilferHeldMs = INSTANCE.elapsedSince(heldSince, SystemClock.uptimeMillis());
            observing = false;
            if (cornerDetector != null) cornerDetector.reset();
            // The hold is cleared in both cases, so a kept pilfer is not replayed later by a
            // timeout or a touch-down.
            heldPilfer = null;
            heldSince = Long.MIN_VALUE;

            released = new HoldSnapshot(pilferToRelease, releasePilfer, pilferHeldMs);
        }
        final var pilferToRelease = (Action) released.component1();
        final boolean releasePilfer = (Boolean) released.component2();
        final long pilferHeldMs = ((Number) released.component3()).longValue();
        if (pilferToRelease == null) return;
        if (releasePilfer) {
            Logger.instance.debug(TAG, "Released the held pilfer because the workspace closed");
            INSTANCE.releaseHold(pilferToRelease, "workspace closed", pilferHeldMs);
        } else {
            Logger.instance.info(TAG, "Kept the desktop pilfer for the corner swipe that closed the workspace");
        }
    }

    public final boolean shouldRelease(int cornerMask, boolean touching, boolean down) {
        // Release if any one of the conditions for keeping fails.
        return cornerMask == 0 || !touching || !down;
    }
}
