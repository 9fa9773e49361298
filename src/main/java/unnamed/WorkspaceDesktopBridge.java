/*
 * Shares workspace state between processes through Settings.Global keys and keeps a process-local
 * copy of it in static volatile fields. It also watches the home desktop process and restarts it
 * when needed. publishActive writes the geometry, the boot id and the active flag, then
 * applyActive updates the desktop watch and a system property and nudges blur observers.
 * ensureObserving posts startObserving to the main looper, which registers content observers and
 * fills the cached fields through refreshState. From then on, the readers use those fields instead
 * of querying settings. Closing the workbench can schedule one desktop restart on a dedicated
 * thread; a periodic poll feeds RestartPolicy under watchLock and can trip a persistent circuit
 * breaker.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;

import io.github.caldalin.nextep.workspace.SidebarSide;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.text.StringsKt;

public final class WorkspaceDesktopBridge {
    /**
     * Cached copy of the pane corner setting, refreshed by refreshState; it stays 0 until
     * observing has started.
     */
    public static volatile float paneCorner;
    /**
     * True while an active workspace wants the desktop watch. It is read and written only under
     * watchLock, by updateWatch and pollWatch.
     */
    public static boolean watchRequested;
    /**
     * Set by beginRestart and cleared by onRestartFinished and stopWatch. pollWatch passes it to
     * RestartPolicy.observe so that observations made during a restart can be told apart.
     */
    public static boolean restartPending;
    /**
     * Non-null means the cached state sees an active workspace: refreshState stores null whenever
     * loadGeometry finds the workspace inactive. Most cached readers test it before trusting the
     * other fields.
     */
    public static volatile WorkspaceGeometry geometry;
    /**
     * Stored by setActiveListener and returned by getActiveListener; nothing else in this class
     * calls it.
     */
    public static volatile ActiveListener activeListener;
    /**
     * The periodic desktop poll. startWatch will not schedule a second poll while this one is
     * still running, and stopWatch cancels it and clears the field.
     */
    public static ScheduledFuture watchFuture;
    /**
     * Called by refreshState each time the cached geometry flips between null and non-null, in
     * either direction.
     */
    public static volatile WorkspaceToggleListener toggleListener;
    /** Told of each main child resync request (ChildResyncObserver); set by WorkspaceResync in system_server. */
    public static volatile Function1 workspaceListener;
    public static volatile boolean keyboardFollowsMain;
    public static final WorkspaceDesktopBridge INSTANCE = new WorkspaceDesktopBridge();
    /**
     * Set once by ensureObserving, and set back to false if startObserving fails so that a later
     * call retries. While it is true, the display, video and keyboard readers use the cached
     * fields instead of settings.
     */
    public static final AtomicBoolean observing = new AtomicBoolean(false);
    /**
     * Limits the stale-activation log line in isStaleActivation to one entry per process.
     */
    public static final AtomicBoolean staleBootLogged = new AtomicBoolean(false);
    /**
     * Cached wide display id, where -1 means none. refreshState forces it to -1 whenever the
     * geometry is null.
     */
    public static volatile int wideDisplayId = -1;
    /**
     * Cached rotated main display id, with the same -1 rule as wideDisplayId.
     */
    public static volatile int rotatedMainDisplayId = -1;
    /**
     * Starts true, which matches the default of 1 that refreshState and isWideVideoEnabled use
     * when the setting is missing.
     */
    public static volatile boolean wideVideoEnabled = true;
    /**
     * Task ids parsed by refreshState, holding non-negative values only. It stays empty until
     * observing starts, and refreshState empties it again when the workspace is inactive.
     */
    public static volatile Set privateTaskIds = SetFactory.emptySet();
    /**
     * Feeds publishMainChildResync so that two requests made in the same millisecond still produce
     * different tokens.
     */
    public static final AtomicInteger resyncSequence = new AtomicInteger();
    /**
     * The desktop pid that restartDesktop last saw appear after a restart. It is passed to
     * RestartPolicy.shouldRestartAfterClose together with restartedHomeAt.
     */
    public static volatile int restartedHomePid = -1;
    public static volatile long restartedHomeAt = -1L;
    /**
     * Desktop pid recorded by onWorkbenchOpened. onWorkbenchClosed consumes it and resets it to
     * -1, so each open is compared at most once.
     */
    public static volatile int homePidAtOpen = -1;
    public static volatile long workbenchOpenedAt = -1L;
    /**
     * Allows at most one restart to be scheduled or running at a time. scheduleRestart sets it and
     * restartDesktop clears it on every exit path.
     */
    public static final AtomicBoolean restartScheduled = new AtomicBoolean(false);
    /**
     * Makes restoreCircuitBreaker do its work once per process after it succeeds. A failed attempt
     * resets it so that the next call tries again.
     */
    public static final AtomicBoolean breakerRestored = new AtomicBoolean(false);
    /**
     * Guards watchState, watchDeadline, watchRequested and the restartPending updates made by
     * onRestartFinished and beginRestart.
     */
    public static final Object watchLock = new Object();
    /**
     * Watch bookkeeping that RestartPolicy.observe replaces on each observation. stopWatch
     * rebuilds it but keeps its disabled flag.
     */
    public static DesktopFixWatch watchState = new DesktopFixWatch(0, 0L, 0, false, 15, null);
    /**
     * Uptime deadline in milliseconds, where -1 means none. beginRestart sets it two minutes ahead
     * so that polling continues after a restart even when no watch is requested.
     */
    public static long watchDeadline = -1L;
    /**
     * The three executors below are built on first use. Each runs a single daemon thread, so none
     * of them keeps the process alive.
     */
    public static final LazyValue watchExecutorLazy = FlowFactory.createFlow(WorkspaceDesktopBridge::createWatchExecutor);
    public static final LazyValue restartExecutorLazy = FlowFactory.createFlow(WorkspaceDesktopBridge::createRestartExecutor);
    public static final LazyValue blurExecutorLazy = FlowFactory.createFlow(WorkspaceDesktopBridge::createBlurExecutor);
    /**
     * The boot id is read from the kernel at most once per process; see readBootId.
     */
    public static final LazyValue bootIdLazy = FlowFactory.createFlow(WorkspaceDesktopBridge::readBootId);

    /**
     * Used by nudgeBlur on the blur thread. Any failure from notifyChange is wrapped and dropped,
     * so a scheduled nudge never throws.
     */
    public static void notifyChangeQuietly(ContentResolver resolver, Uri uri) {
        try {
            resolver.notifyChange(uri, null);
            Outcome.wrap(UnitValue.INSTANCE);
            return;
        } catch (Throwable e) {
            Outcome.wrap(ResultUtils.wrapFailure(e));
            return;
        }
    }

    /**
     * Returns the cached value only. It does not start observing or reload anything.
     */
    public static final WorkspaceGeometry currentGeometry() {
        return geometry;
    }

    /**
     * Thread factory for the watch executor; the daemon flag keeps the poll thread from holding
     * the process open.
     */
    public static Thread newWatchThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "nextep-desktop-fix-watch");
        thread.setDaemon(true);
        return thread;
    }

    public static ScheduledExecutorService createRestartExecutor() {
        return Executors.newSingleThreadScheduledExecutor(WorkspaceDesktopBridge::newRestartThread);
    }

    public static final void access$refreshState(WorkspaceDesktopBridge bridge, Context context,
            ContentResolver resolver, ChangeGeneration generation, Handler handler, WorkspaceRefreshTask refreshTask) {
        // Forwards unchanged to refreshState.
        refreshState(bridge, context, resolver, generation, handler, refreshTask);
    }

    /**
     * Runs on the restart thread that scheduleRestart uses. It acts only when the workspace is
     * inactive and the desktop still has the pid it was scheduled for. If the desktop has already
     * restarted, or the workspace came back, nothing is killed.
     */
    public static void restartDesktop(Context context, int pid, String reason) {
        boolean restoreWatch = false;
        try {
            WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
            if (!bridge.isActiveSafely(context) && bridge.getHomePid(context) == pid) {
                // verified is true only on the single hard-coded build fingerprint. On that build
                // no watch is armed before the restart, and onRestartFinished is skipped
                // afterwards.
                boolean verified = ObjectChecks.areEqual(Build.FINGERPRINT,
                        "Xiaomi/dada/dada:17/CP2A.260605.016/OS4.0.0.23.XOCCNXM:user/release-keys");
                // Set before beginRestart, so that the failure path below can call
                // onRestartFinished and clear the restartPending flag that beginRestart armed.
                restoreWatch = !verified;
                if (!verified) {
                    bridge.beginRestart(context);
                }
                Logger.instance.info("home_restart", "Restarting the desktop (pid " + pid + ") " + reason);
                Object systemService = context.getSystemService("activity");
                ActivityManager manager = (ActivityManager) systemService;
                // Looks for a declared forceStopPackage that takes one parameter, and takes the
                // first match in declaration order.
                Method[] declaredMethods = ActivityManager.class.getDeclaredMethods();
                int length = declaredMethods.length;
                int index = 0;
                Method method;
                while (true) {
                    if (index >= length) {
                        method = null;
                        break;
                    }
                    method = declaredMethods[index];
                    if (ObjectChecks.areEqual(method.getName(), "forceStopPackage")
                            && method.getParameterTypes().length == 1) {
                        break;
                    }
                    index++;
                }
                // Force-stops the desktop package by name when the method exists; otherwise it
                // kills only the one process with that pid.
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(manager, "com.miui.home");
                } else {
                    android.os.Process.killProcess(pid);
                }
                // Wait up to three seconds for the desktop to come back under a new pid.
                long deadline = SystemClock.uptimeMillis() + 3000L;
                // Polls every 100 ms. For example, if the old pid was 1234 and pid 1301 shows up
                // after about 600 ms, the loop stops there and does not wait out the full three
                // seconds.
                int newPid = -1;
                while (SystemClock.uptimeMillis() < deadline) {
                    newPid = WorkspaceDesktopBridge.INSTANCE.getHomePid(context);
                    if (newPid > 0 && newPid != pid) {
                        break;
                    }
                    Thread.sleep(100L);
                }
                // A timeout, or a desktop that is still missing, leaves restartedHomePid and
                // restartedHomeAt holding their previous values.
                if (newPid > 0 && newPid != pid) {
                    restartedHomePid = newPid;
                    restartedHomeAt = SystemClock.uptimeMillis();
                }
                if (!verified) {
                    WorkspaceDesktopBridge.INSTANCE.onRestartFinished(context);
                }
            }
        } catch (Throwable e) {
            // On failure, the watch is released if it was armed, and restartScheduled is cleared
            // even if logging itself throws, so later restarts can still be scheduled.
            try {
                Logger.instance.warn("home_restart", "Desktop restart failed", e);
            } catch (Throwable e1) {
                if (restoreWatch) {
                    WorkspaceDesktopBridge.INSTANCE.onRestartFinished(context);
                }
                restartScheduled.set(false);
                throw e1;
            }
            if (restoreWatch) {
                WorkspaceDesktopBridge.INSTANCE.onRestartFinished(context);
            }
        }
        // Reached after success, after a skipped restart, and after a logged failure, so the next
        // scheduleRestart call is accepted.
        restartScheduled.set(false);
    }

    /**
     * The body of the 5-second watch task. Exceptions are logged instead of rethrown, because a
     * ScheduledExecutorService cancels a fixed-delay task after any run throws.
     */
    public static void pollDesktopRestart(Context context) {
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        Object outcome;
        try {
            bridge.pollWatch(context);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("desktop_fix", "Desktop restart poll failed", e);
        }
    }

    /**
     * Rebuilds every cached field from settings. loadGeometry yields null when the workspace is
     * inactive, and the status-bar and Dock-row flags are then folded into the loaded geometry.
     * Only a change between null and non-null counts as a toggle. On a toggle the listener is
     * told, the shared generation is advanced, any pending refresh is removed, and on activation a
     * new refresh is posted 30 seconds later.
     */
    public static final void refreshState(WorkspaceDesktopBridge bridge, Context context, ContentResolver resolver,
            ChangeGeneration generation, Handler handler, WorkspaceRefreshTask refreshTask) {
        // Captured before the reload, so that the comparison at the end sees the state before this
        // refresh.
        boolean wasActive = geometry != null;
        WorkspaceGeometry previous = geometry;
        WorkspaceGeometry loaded = bridge.loadGeometry(context);
        WorkspaceGeometry withStatus;
        WorkspaceGeometry updated;
        if (loaded != null && (withStatus = loaded.withImmersiveMain(bridge.isMainStatusHidden(context))) != null) {
            updated = withStatus.withMainHotseatRow(bridge.isMainHotseatRow(context));
        } else {
            updated = null;
        }
        geometry = updated;
        // Writes the spec input time only when the geometry actually changed; the comparison uses
        // WorkspaceGeometry equality, not identity.
        if (!ObjectChecks.areEqual(geometry, previous)) {
            bridge.publishSpecInputTime(context);
        }
        // Display ids are read only while a geometry exists; otherwise both are forced to -1, so
        // the cached readers see no wide or rotated display.
        wideDisplayId = geometry == null ? -1 : Settings.Global.getInt(resolver, "nextep_workspace_wide_display_v1", -1);
        rotatedMainDisplayId = geometry != null
                ? Settings.Global.getInt(resolver, "nextep_workspace_rotated_main_display_v1", -1) : -1;
        wideVideoEnabled = Settings.Global.getInt(resolver, "nextep_workspace_wide_video_enabled_v1", 1) == 1;
        keyboardFollowsMain = Settings.Global.getInt(resolver, "nextep_workspace_keyboard_follows_main_v1", 0) == 1;
        paneCorner = Settings.Global.getInt(resolver, "nextep_workspace_pane_corner_v1", 0);
        Set set;
        if (geometry == null) {
            set = SetFactory.emptySet();
        } else {
            // Turns the comma list into ids. For example "12,abc,-3,40" becomes {12, 40}: parts
            // that do not parse are dropped and negative ids are filtered out. A missing setting
            // is treated as an empty string and gives an empty set.
            String string = Settings.Global.getString(resolver, "nextep_workspace_private_task_ids_v1");
            Iterable parts = StringHelpers.split$default(string == null ? "" : string, new char[]{','}, false, 0, 6, null);
            ArrayList ids = new ArrayList<>();
            for (String part : (Iterable<String>) parts) {
                Integer id = kotlin.text.StringsKt.toIntOrNull(part);
                if (id != null) {
                    ids.add(id);
                }
            }
            Collection nonNegative = new ArrayList<>();
            int size = ids.size();
            int index = 0;
            while (index < size) {
                Object id = ids.get(index);
                index++;
                if (((Number) id).intValue() >= 0) {
                    nonNegative.add(id);
                }
            }
            set = ListUtils.toSet(nonNegative);
        }
        privateTaskIds = set;
        if (wasActive != (geometry != null)) {
            WorkspaceToggleListener listener = WorkspaceDesktopBridge.toggleListener;
            if (listener != null) {
                listener.onWorkspaceToggled();
            }
            generation.advance();
            // Any refresh already queued is removed before a new one is posted, so at most one
            // delayed refresh from this path is pending.
            handler.removeCallbacks(refreshTask);
            if (geometry != null) {
                handler.postDelayed(refreshTask, 30000L);
            }
        }
    }

    public static Thread newRestartThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "nextep-home-restart");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Gives the listener the result of isActive. When the read throws, the listener receives null
     * instead of a Boolean, and the failure is logged.
     */
    public static final void publishActiveState(Context context, ActiveListener listener) {
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        Object outcome;
        try {
            outcome = Outcome.wrap(bridge.isActive(context));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        if (Outcome.isSuccess(outcome)) {
            Boolean active = (Boolean) outcome;
            listener.onActiveChanged(active);
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            listener.onActiveChanged(null);
            Logger.instance.warn("system_server_bridge", "Unable to observe workspace activity", e);
        }
    }

    public static ScheduledExecutorService createBlurExecutor() {
        return Executors.newSingleThreadScheduledExecutor(WorkspaceDesktopBridge::newBlurThread);
    }

    public static Thread newBlurThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "nextep-blur-nudge");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Registers one SettingsObserver on ten workspace keys and a separate ChildResyncObserver on
     * the resync key. It then calls refreshState once, so the caches are filled before the first
     * change arrives. Registering before the first read means a change that lands between the two
     * is still delivered. If any step throws, observing is reset so that ensureObserving can start
     * over.
     */
    public static void startObserving(Context context, Handler handler) {
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        Object outcome;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ChangeGeneration generation = new ChangeGeneration(0, 1, null);
            WorkspaceRefreshTask refreshTask = new WorkspaceRefreshTask(generation, bridge, context, handler);
            SettingsObserver observer = new SettingsObserver(handler, bridge, context, contentResolver,
                    generation, refreshTask);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_active_v2"), false,
                    observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_geometry_v2"), false,
                    observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_private_task_ids_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_wide_display_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_rotated_main_display_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_wide_video_enabled_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_keyboard_follows_main_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_main_status_hidden_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_main_hotseat_row_v1"),
                    false, observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_pane_corner_v1"), false,
                    observer);
            contentResolver.registerContentObserver(Settings.Global.getUriFor("nextep_workspace_main_child_resync_v1"),
                    false, new ChildResyncObserver(handler, bridge, context));
            refreshState(bridge, context, contentResolver, generation, handler, refreshTask);
            // Starts mirroring log events into a settings key once observation is set up; a
            // failure here also counts as an observation failure.
            Logger.startMirroring$default(Logger.instance, context, "nextep_system_server_events_v1", 0, 4, null);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            observing.set(false);
            Logger.instance.warn("system_server_bridge", "Geometry observation unavailable", e);
        }
    }

    public static ScheduledExecutorService createWatchExecutor() {
        return Executors.newSingleThreadScheduledExecutor(WorkspaceDesktopBridge::newWatchThread);
    }

    /**
     * Reads the kernel boot id and trims the trailing newline. An unreadable file or an empty
     * result gives null, and isBootMismatch then never reports a mismatch.
     */
    public static String readBootId() {
        String fallback = null;
        Object outcome;
        try {
            outcome = Outcome.wrap(StringsKt.trim(FileText.readText$default(new File("/proc/sys/kernel/random/boot_id"),
                    null, 1, null)).toString());
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        String bootId = (String) (Outcome.isFailure(outcome) ? null : outcome);
        return bootId != null && bootId.length() > 0 ? bootId : fallback;
    }

    public static final void access$publishActiveState(Context context, ActiveListener listener) {
        publishActiveState(context, listener);
    }

    /**
     * Bit 4 of mask means the geometry argument was omitted. For example, mask 4 calls
     * publishActive(context, active, null), which leaves the stored geometry keys untouched.
     */
    public static void publishActive$default(WorkspaceDesktopBridge bridge, Context context, boolean active,
            WorkspaceGeometry newGeometry, int mask, Object marker) {
        bridge.publishActive(context, active, (mask & 4) != 0 ? null : newGeometry);
    }

    /**
     * Packs the two corners into bits: primary is 1 and secondary is 2, so both enabled gives 3.
     * getCornerGestures reads the same integer back.
     */
    public final void publishCornerGestures(Context context, boolean primaryCorner, boolean secondaryCorner) {
        int flags = (secondaryCorner ? 2 : 0) | (primaryCorner ? 1 : 0);
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putInt(context.getContentResolver(),
                    "nextep_workspace_corner_gestures_v1", flags));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish corner gestures=" + flags, e);
        }
    }

    /**
     * Stores the current uptime in milliseconds. The value restarts at each boot, so it can only
     * be compared with other uptime values from the same boot.
     */
    public final void publishSpecInputTime(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putLong(context.getContentResolver(),
                    "nextep_workspace_spec_input_at_v1", SystemClock.uptimeMillis()));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish the spec input time", e);
        }
    }

    public final String getBootId() {
        return (String) bootIdLazy.getValue();
    }

    /**
     * Clears the binder calling identity so that the settings write is made as this process rather
     * than the incoming caller; the finally block restores the identity even when the write
     * throws. Failures are not caught here and reach the caller.
     */
    public final void publishSceneRequest(Context context, SceneRequest request) {
        long clearCallingIdentity = Binder.clearCallingIdentity();
        try {
            Settings.Global.putString(context.getContentResolver(), "nextep_workspace_scene_request_v1",
                    request.encode());
        } finally {
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
    }

    public final ActiveListener getActiveListener() {
        return activeListener;
    }

    /**
     * Schedules the poll first after 5 seconds, then with 5 seconds between the end of one run and
     * the start of the next. It does nothing while an earlier poll is still live or while the
     * watch is disabled. Every caller in this class holds watchLock.
     */
    public final void startWatch(Context context) {
        Future future = WorkspaceDesktopBridge.watchFuture;
        if (future != null && !future.isDone()) {
            return;
        }
        if (watchState.isDisabled()) {
            return;
        }
        WorkspaceDesktopBridge.watchFuture = getWatchExecutor()
                .scheduleWithFixedDelay(() -> pollDesktopRestart(context), 5000L, 5000L, TimeUnit.MILLISECONDS);
    }

    /**
     * Calls SystemProperties.set through reflection, picking the first declared method named set
     * with two parameters. It returns true only when that method was found and the call did not
     * throw; if the method is missing or the call fails, it returns false.
     */
    public final boolean setSystemProperty(String key, String value) {
        Object outcome;
        try {
            Method[] declaredMethods = Class.forName("android.os.SystemProperties").getDeclaredMethods();
            int length = declaredMethods.length;
            boolean written = false;
            int index = 0;
            Method method;
            while (true) {
                if (index >= length) {
                    method = null;
                    break;
                }
                method = declaredMethods[index];
                if (ObjectChecks.areEqual(method.getName(), "set") && method.getParameterTypes().length == 2) {
                    break;
                }
                index++;
            }
            if (method != null) {
                written = true;
                method.setAccessible(true);
                method.invoke(null, key, value);
            }
            outcome = Outcome.wrap(written);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * Writes the geometry keys first, then the boot id, then the active flag. A reader woken by
     * the active flag therefore already finds the geometry and boot id stored. The boot id is
     * written only on activation, so deactivating leaves the last one in place. Any exception
     * stops the remaining writes, skips applyActive, and is logged.
     */
    public final void publishActive(Context context, boolean active, WorkspaceGeometry newGeometry) {
        Object outcome;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (newGeometry != null) {
                Settings.Global.putInt(contentResolver, "nextep_workspace_screen_width_v1", newGeometry.getScreenWidth());
                Settings.Global.putInt(contentResolver, "nextep_workspace_screen_height_v1",
                        newGeometry.getScreenHeight());
                Settings.Global.putString(contentResolver, "nextep_workspace_sidebar_side_v1",
                        newGeometry.getSidebarSide().name());
                Settings.Global.putString(contentResolver, "nextep_workspace_geometry_v2", encodeGeometry(newGeometry));
            }
            if (active) {
                String bootId = getBootId();
                Settings.Global.putString(contentResolver, "nextep_workspace_active_boot_v1",
                        bootId == null ? "" : bootId);
            }
            Settings.Global.putInt(contentResolver, "nextep_workspace_active_v2", active ? 1 : 0);
            // Clears the older v1 active flag only when it is set, so an already-clear key is not
            // rewritten on every call.
            if (Settings.Global.getInt(contentResolver, "nextep_workspace_active_v1", 0) != 0) {
                Settings.Global.putInt(contentResolver, "nextep_workspace_active_v1", 0);
            }
            applyActive(context, active);
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish active=" + active, e);
        }
    }

    /**
     * Returns true when the setting is missing and also when reading it fails.
     */
    public final boolean areAppAnimationsOff(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                    "nextep_workspace_app_animations_off_v1", 1) == 1);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.TRUE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * Skips the write when the stored corner already matches. A missing key reads as -1, so the
     * first publish of any corner is always written.
     */
    public final void publishPaneCorner(Context context, int corner) {
        Object outcome;
        try {
            if (Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_pane_corner_v1", -1) != corner) {
                Settings.Global.putInt(context.getContentResolver(), "nextep_workspace_pane_corner_v1", corner);
            }
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish pane corner", e);
        }
    }

    /**
     * Returns a height-to-width ratio only for an active, non-stale workspace whose screen is
     * taller than it is wide. For example, 1080 by 2400 gives 2400 / 1080 ≈ 2.222, while 2400 by
     * 1080 gives null. It prefers the encoded geometry and falls back to the separate width and
     * height keys, which need a positive width. Any failure gives null.
     */
    public final Float readMainAspectRatio(Context context) {
        Object fallback = null;
        Object outcome;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Float ratio;
            if (Settings.Global.getInt(contentResolver, "nextep_workspace_active_v2", 0) == 1
                    && !isStaleActivation(context)) {
                String string = Settings.Global.getString(contentResolver, "nextep_workspace_geometry_v2");
                WorkspaceGeometry parsed;
                if (string != null && (parsed = parseGeometry(string)) != null) {
                    int width = parsed.getScreenWidth();
                    int height = parsed.getScreenHeight();
                    if (height > width) {
                        ratio = (float) height / width;
                    } else {
                        ratio = null;
                    }
                } else {
                    int width = Settings.Global.getInt(contentResolver, "nextep_workspace_screen_width_v1", 0);
                    int height = Settings.Global.getInt(contentResolver, "nextep_workspace_screen_height_v1", 0);
                    if (width > 0 && height > width) {
                        ratio = (float) height / width;
                    } else {
                        ratio = null;
                    }
                }
            } else {
                ratio = null;
            }
            outcome = Outcome.wrap(ratio);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (Float) (!Outcome.isFailure(outcome) ? outcome : fallback);
    }

    /**
     * Runs on the watch thread. The desktop pid is looked up before taking the lock, so the
     * process query never runs while the lock is held.
     */
    public final void pollWatch(Context context) {
        int homePid = getHomePid(context);
        long now = SystemClock.uptimeMillis();
        Object lock = WorkspaceDesktopBridge.watchLock;
        boolean justDisabled;
        synchronized (lock) {
            // With no watch requested and the deadline passed, the poll stops itself. A deadline
            // of -1 always counts as passed, so a watch that nobody requested stops on its first
            // poll.
            if (!watchRequested && now > watchDeadline) {
                watchDeadline = -1L;
                INSTANCE.stopWatch();
                justDisabled = false;
            } else {
                boolean wasDisabled = watchState.isDisabled();
                DesktopFixWatch updated = watchState = RestartPolicy.observe(watchState, homePid, now,
                        restartPending, false);
                // True only on the poll where RestartPolicy first moves the watch into the
                // disabled state, so the breaker below trips once.
                justDisabled = !wasDisabled && updated.isDisabled();
            }
        }
        if (justDisabled) {
            // The breaker writes happen outside the lock. Afterwards the request and deadline are
            // cleared so that no further polls run.
            disableDesktopFix(context);
            synchronized (lock) {
                watchRequested = false;
                watchDeadline = -1L;
                INSTANCE.stopWatch();
            }
        }
    }

    // Parses the comma separated form written by encodeGeometry.
    public final WorkspaceGeometry parseGeometry(String value) {
        Object fallback = null;
        Object outcome;
        try {
            List parts = StringHelpers.split$default(value, new char[]{','}, false, 0, 6, null);
            int size = parts.size();
            // Accepts 9 to 16 fields; 8 or fewer, or 17 or more, give null. Fields 10 to 16 are
            // optional and default to 0 or false, and the two boolean fields are true only when
            // they equal "1". For example, "1080,2400,120,300,RIGHT,0,0,0,66" parses with rotation
            // 0 and the other optional values at their defaults. A non-integer field or an unknown
            // side name throws, and the method then returns null.
            outcome = Outcome.wrap(9 <= size && size < 17
                    ? new WorkspaceGeometry(Integer.parseInt((String) parts.get(0)), Integer.parseInt((String) parts.get(1)),
                    Integer.parseInt((String) parts.get(2)), Integer.parseInt((String) parts.get(3)),
                    SidebarSide.valueOf((String) parts.get(4)),
                    new WorkspaceNavigationInsets(Integer.parseInt((String) parts.get(5)), Integer.parseInt((String) parts.get(6)),
                    Integer.parseInt((String) parts.get(7)), Integer.parseInt((String) parts.get(8))),
                    parts.size() >= 10 ? Integer.parseInt((String) parts.get(9)) : 0,
                    parts.size() >= 11 && ObjectChecks.areEqual(parts.get(10), "1"),
                    parts.size() >= 12 ? Integer.parseInt((String) parts.get(11)) : 0,
                    parts.size() >= 13 ? Integer.parseInt((String) parts.get(12)) : 0,
                    parts.size() >= 14 ? Integer.parseInt((String) parts.get(13)) : 0,
                    parts.size() >= 15 && ObjectChecks.areEqual(parts.get(14), "1"), false,
                    parts.size() >= 16 ? Integer.parseInt((String) parts.get(15)) : 0, false, 20480, null) : null);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (WorkspaceGeometry) (!Outcome.isFailure(outcome) ? outcome : fallback);
    }

    public final boolean isMainStatusHidden(Context context) {
        // Nothing is caught here, so a failed read reaches the caller; a missing key counts as not
        // hidden.
        return Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_main_status_hidden_v1", 0) == 1;
    }

    public final boolean isDesktopFixAllowed(Context context, String badFingerprint) {
        // Passes the manufacturer, the OS version property, the build fingerprint and the recorded
        // bad fingerprint to RestartPolicy, which makes the decision.
        return RestartPolicy.isDesktopFixAllowed(Build.MANUFACTURER, getSystemProperty("ro.mi.os.version.code"),
                Build.FINGERPRINT, badFingerprint);
    }

    /**
     * Same as isActive, except that any exception gives false.
     */
    public final boolean isActiveSafely(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(isActive(context));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * Milliseconds since publishLightReturnTime last ran. For example, a stored 50000 with the
     * current uptime at 53500 gives 3500. A missing or non-positive value gives null, and so does
     * any failure.
     */
    public final Long getLightReturnAge(Context context) {
        Object fallback = null;
        Object outcome;
        try {
            long returnedAt = Settings.Global.getLong(context.getContentResolver(),
                    "nextep_workspace_light_return_at_v1", 0L);
            outcome = Outcome.wrap(returnedAt <= 0L ? null : Long.valueOf(SystemClock.uptimeMillis() - returnedAt));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (Long) (!Outcome.isFailure(outcome) ? outcome : fallback);
    }

    /**
     * Asks the settings provider directly through its call method first. When that gives no value
     * that parses as an integer, it falls back to Settings.Global.getInt. Only the value 1 counts
     * as active, and only when the activation was recorded in the current boot.
     */
    public final boolean isActive(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String value = null;
        BaseBundle bundle = contentResolver.call("settings", "GET_global", "nextep_workspace_active_v2", null);
        if (bundle != null) {
            value = bundle.getString("value");
        }
        Integer parsed;
        int intValue;
        if (value != null && (parsed = kotlin.text.StringsKt.toIntOrNull(value)) != null) {
            intValue = parsed;
        } else {
            intValue = Settings.Global.getInt(contentResolver, "nextep_workspace_active_v2", 0);
        }
        return intValue == 1 && !isStaleActivation(context);
    }

    public final void publishWideVideoEnabled(Context context, boolean enabled) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putInt(context.getContentResolver(),
                    "nextep_workspace_wide_video_enabled_v1", enabled ? 1 : 0));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish wideVideoEnabled=" + enabled, e);
        }
    }

    public final void publishLightReturnTime(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putLong(context.getContentResolver(),
                    "nextep_workspace_light_return_at_v1", SystemClock.uptimeMillis()));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish the light return time", e);
        }
    }

    /**
     * Ends the pending restart under watchLock and records one observation of the desktop pid
     * after the restart.
     */
    public final void onRestartFinished(Context context) {
        int homePid = getHomePid(context);
        synchronized (watchLock) {
            restartPending = false;
            watchState = RestartPolicy.observe(watchState, homePid, SystemClock.uptimeMillis(), true, false);
        }
    }

    /**
     * Cancels the poll without interrupting a run already in progress, then resets the watch
     * bookkeeping while keeping its disabled flag, so stopping never re-enables a tripped breaker.
     */
    public final void stopWatch() {
        Future future = WorkspaceDesktopBridge.watchFuture;
        if (future != null) {
            future.cancel(false);
        }
        WorkspaceDesktopBridge.watchFuture = null;
        restartPending = false;
        watchState = new DesktopFixWatch(0, 0L, 0, watchState.isDisabled(), 7, null);
    }

    public final ScheduledExecutorService getBlurExecutor() {
        return (ScheduledExecutorService) blurExecutorLazy.getValue();
    }

    public final WorkspaceToggleListener getToggleListener() {
        return toggleListener;
    }

    /**
     * Trips the breaker in three places: the native off property, the bad fingerprint in settings,
     * and a property that mirrors that fingerprint. A failure in one step is logged and the later
     * steps still run.
     */
    public final void disableDesktopFix(Context context) {
        if (!setSystemProperty("sys.nextep_native_off", "1")) {
            Logger.error$default(Logger.instance, "desktop_fix", "Unable to write the native desktop kill switch", null, 4,
                    null);
        }
        Object outcome;
        try {
            // A settings write that returns false is turned into an exception, so it reaches the
            // same warning as a write that throws.
            if (!Settings.Global.putString(context.getContentResolver(), "nextep_native_bad_fingerprint",
                    Build.FINGERPRINT)) {
                throw new IllegalStateException("Settings write rejected");
            }
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("desktop_fix", "Unable to persist desktop fix circuit breaker", e);
        }
        String fingerprint = Build.FINGERPRINT;
        if (!setSystemProperty("sys.nextep_native_bad_fp", fingerprint)) {
            Logger.error$default(Logger.instance, "desktop_fix", "Unable to mirror the broken desktop fingerprint", null,
                    4, null);
        }
        Logger.error$default(Logger.instance, "desktop_fix",
                "Desktop fix disabled on " + fingerprint + " after repeated desktop restarts", null, 4, null);
    }

    /**
     * While observing, the answer comes from the cache. Otherwise it needs a positive id stored in
     * settings and an active workspace; any failure gives false.
     */
    public final boolean hasRotatedMainDisplay(Context context) {
        if (observing.get()) {
            return geometry != null && rotatedMainDisplayId > 0;
        }
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                    "nextep_workspace_rotated_main_display_v1", -1) > 0 && isActiveSafely(context));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    public final boolean isMainHotseatRow(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_main_hotseat_row_v1", 0) == 1;
    }

    public final boolean isWideVideoEnabled(Context context) {
        if (observing.get()) {
            return wideVideoEnabled;
        }
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                    "nextep_workspace_wide_video_enabled_v1", 1) == 1);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.TRUE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    public final WorkspaceGeometry getGeometry() {
        return geometry;
    }

    /**
     * Display ids of zero or below are never treated as rotated, so the default display 0 is
     * always excluded. A match also requires an active workspace.
     */
    public final boolean isRotatedMainDisplay(Context context, int displayId) {
        boolean result = false;
        if (displayId > 0) {
            boolean matches;
            if (observing.get()) {
                matches = geometry != null && rotatedMainDisplayId == displayId;
            } else {
                Object outcome;
                try {
                    outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                            "nextep_workspace_rotated_main_display_v1", -1) == displayId && isActiveSafely(context));
                } catch (Throwable e) {
                    outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                Boolean fallback = Boolean.FALSE;
                matches = (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
            }
            if (matches) {
                result = true;
            }
        }
        return result;
    }

    public final boolean isKeyboardFollowsMain(Context context) {
        if (observing.get()) {
            return keyboardFollowsMain;
        }
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                    "nextep_workspace_keyboard_follows_main_v1", 0) == 1);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * Never watches on the hard-coded build fingerprint; on any other build the decision goes to
     * isDesktopFixAllowed.
     */
    public final boolean shouldWatchDesktop(Context context) {
        return !ObjectChecks.areEqual(Build.FINGERPRINT,
                "Xiaomi/dada/dada:17/CP2A.260605.016/OS4.0.0.23.XOCCNXM:user/release-keys")
                && isDesktopFixAllowed(context, getBadFingerprint(context));
    }

    // An activation recorded under another boot id is left over from before a reboot.
    public final boolean isStaleActivation(Context context) {
        // The comparison is delegated to isBootMismatch. A stale result is logged only the first
        // time in each process, but it is returned every time.
        ContentResolver contentResolver = context.getContentResolver();
        String currentBootId = getBootId();
        String recordedBootId = Settings.Global.getString(contentResolver, "nextep_workspace_active_boot_v1");
        if (!isBootMismatch(recordedBootId, currentBootId)) {
            return false;
        }
        if (staleBootLogged.compareAndSet(false, true)) {
            Logger.instance.info("system_server_bridge",
                    "Stale workspace activation from previous boot recorded=" + recordedBootId + " current="
                            + currentBootId);
        }
        return true;
    }

    public final String getBadFingerprint(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getString(context.getContentResolver(),
                    "nextep_native_bad_fingerprint"));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (String) (Outcome.isFailure(outcome) ? null : outcome);
    }

    /**
     * Snapshots the desktop pid and the uptime at which the workbench opened, for comparison when
     * onWorkbenchClosed runs.
     */
    public final void onWorkbenchOpened(Context context) {
        homePidAtOpen = getHomePid(context);
        workbenchOpenedAt = SystemClock.uptimeMillis();
    }

    public final void scheduleRestart(Context context, int pid, String reason, long delayMs) {
        // Only one restart can be pending. A request made while another is scheduled or running is
        // dropped rather than queued.
        if (!restartScheduled.compareAndSet(false, true)) {
            return;
        }
        getRestartExecutor().schedule(() -> {
            restartDesktop(context, pid, reason);
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public final float getPaneCorner() {
        return paneCorner;
    }

    public final void setToggleListener(WorkspaceToggleListener listener) {
        WorkspaceDesktopBridge.toggleListener = listener;
    }

    /**
     * Calls SystemProperties.get through reflection, using the first declared get with one
     * parameter. A missing method, a result that is not a String, or any exception gives null.
     */
    public final String getSystemProperty(String key) {
        Object fallback = null;
        Object outcome;
        try {
            Method[] declaredMethods = Class.forName("android.os.SystemProperties").getDeclaredMethods();
            int length = declaredMethods.length;
            int index = 0;
            Method method;
            while (true) {
                if (index >= length) {
                    method = null;
                    break;
                }
                method = declaredMethods[index];
                if (ObjectChecks.areEqual(method.getName(), "get") && method.getParameterTypes().length == 1) {
                    break;
                }
                index++;
            }
            String value;
            if (method != null) {
                method.setAccessible(true);
                Object result = method.invoke(null, key);
                if (result instanceof String) {
                    value = (String) result;
                } else {
                    value = null;
                }
            } else {
                value = null;
            }
            outcome = Outcome.wrap(value);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (String) (!Outcome.isFailure(outcome) ? outcome : fallback);
    }

    public final void clearSceneRequest(Context context) {
        // Stores an empty string rather than deleting the key. Failures are dropped.
        try {
            Outcome.wrap(Settings.Global.putString(context.getContentResolver(), "nextep_workspace_scene_request_v1",
                    ""));
            return;
        } catch (Throwable e) {
            Outcome.wrap(ResultUtils.wrapFailure(e));
            return;
        }
    }

    /**
     * A missing value gives RIGHT. An unknown name makes valueOf throw, and that failure also
     * gives RIGHT.
     */
    public final SidebarSide readSidebarSide(Context context) {
        Object outcome;
        try {
            String string = Settings.Global.getString(context.getContentResolver(), "nextep_workspace_sidebar_side_v1");
            SidebarSide side;
            if (string == null || (side = SidebarSide.valueOf(string)) == null) {
                side = SidebarSide.RIGHT;
            }
            outcome = Outcome.wrap(side);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        SidebarSide side = SidebarSide.RIGHT;
        return (SidebarSide) (Outcome.isFailure(outcome) ? side : outcome);
    }

    public final void publishLayoutProfile(Context context, LayoutProfile profile) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putString(context.getContentResolver(),
                    "nextep_workspace_layout_profile_v2", profile.serialize()));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to persist recorded layout", e);
        }
    }

    /**
     * Stores "taskId,reason,token"; for example, task 42 might store "42,rotate,183004.7".
     */
    public final void publishMainChildResync(Context context, int taskId, String reason) {
        // A unique token so that every request changes the setting and wakes its observers.
        String token = SystemClock.uptimeMillis() + "." + resyncSequence.incrementAndGet();
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putString(context.getContentResolver(),
                    "nextep_workspace_main_child_resync_v1", taskId + "," + reason + "," + token));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish main child resync reason=" + reason, e);
        }
    }

    public final boolean hasWideDisplay(Context context) {
        // Same pattern as hasRotatedMainDisplay, but for the wide display key.
        if (observing.get()) {
            return geometry != null && wideDisplayId > 0;
        }
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_wide_display_v1",
                    -1) > 0 && isActiveSafely(context));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * Returns 0 when the key is missing or the read fails.
     */
    public final int getCornerGestures(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                    "nextep_workspace_corner_gestures_v1", 0));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Integer fallback = 0;
        return ((Number) (Outcome.isFailure(outcome) ? fallback : outcome)).intValue();
    }

    /**
     * Uses only the cached set, which refreshState fills. Before observing starts, or while the
     * workspace is inactive, no task counts as private.
     */
    public final boolean isPrivateTask(int taskId) {
        return geometry != null && privateTaskIds.contains(taskId);
    }

    /**
     * Writes only when the stored flag differs from the requested one; a missing key counts as 0.
     */
    public final void publishMainStatusHidden(Context context, boolean hidden) {
        Object outcome;
        try {
            if (Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_main_status_hidden_v1", 0)
                    != (hidden ? 1 : 0)) {
                Settings.Global.putInt(context.getContentResolver(), "nextep_workspace_main_status_hidden_v1",
                        hidden ? 1 : 0);
            }
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish main status bar", e);
        }
    }

    /**
     * Encodes the rectangle as "left,top,right,bottom". For example, Rect(0, 100, 540, 2400)
     * becomes "0,100,540,2400", and a null rect becomes the empty string. A missing stored value
     * is compared as the empty string, so clearing a key that was never set does not trigger a
     * write.
     */
    public final void publishRegion(Context context, String key, Rect rect) {
        String encoded;
        if (rect != null) {
            encoded = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
        } else {
            encoded = null;
        }
        String empty = "";
        if (encoded == null) {
            encoded = "";
        }
        Object outcome;
        try {
            String string = Settings.Global.getString(context.getContentResolver(), key);
            if (!ObjectChecks.areEqual(string != null ? string : empty, encoded)) {
                Settings.Global.putString(context.getContentResolver(), key, encoded);
            }
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish " + key, e);
        }
    }

    /**
     * Watches only when the workspace is active, this build allows the fix, and the breaker has
     * not tripped. Otherwise the deadline is also cleared, so turning the watch off ends any grace
     * period that a restart armed.
     */
    public final void updateWatch(Context context, boolean active) {
        boolean watch = false;
        boolean wanted = active && shouldWatchDesktop(context);
        synchronized (watchLock) {
            if (wanted && !watchState.isDisabled()) {
                watch = true;
            }
            watchRequested = watch;
            if (watch) {
                INSTANCE.startWatch(context);
            } else {
                watchDeadline = -1L;
                INSTANCE.stopWatch();
            }
        }
    }

    public final void publishAppAnimationsOff(Context context, boolean off) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putInt(context.getContentResolver(),
                    "nextep_workspace_app_animations_off_v1", off ? 1 : 0));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish appAnimationsOff=" + off, e);
        }
    }

    /**
     * The pid snapshot is taken and reset first, so it is used by at most one close. A restart is
     * scheduled 800 ms later, and only when restarts are not suppressed, the fix is allowed, and
     * RestartPolicy finds the desktop started while the main pane was scaled.
     */
    public final void onWorkbenchClosed(Context context) {
        int pidAtOpen = WorkspaceDesktopBridge.homePidAtOpen;
        WorkspaceDesktopBridge.homePidAtOpen = -1;
        if (!RestartGuard.INSTANCE.isSuppressed() && isDesktopFixAllowed(context, getBadFingerprint(context))) {
            int homePid = getHomePid(context);
            if (RestartPolicy.shouldRestartAfterClose(pidAtOpen, homePid, workbenchOpenedAt, restartedHomePid,
                    restartedHomeAt)) {
                scheduleRestart(context, homePid, "after the workbench closed; it started while the main pane was scaled",
                        800L);
                return;
            }
        }
    }

    /**
     * Arms a two-minute deadline, marks a restart as pending and starts polling. Once the breaker
     * has tripped, it does nothing.
     */
    public final void beginRestart(Context context) {
        synchronized (watchLock) {
            if (!watchState.isDisabled()) {
                watchDeadline = SystemClock.uptimeMillis() + 120000L;
                restartPending = true;
                INSTANCE.startWatch(context);
                return;
            }
        }
    }

    public final void setWorkspaceListener(Function1 listener) {
        WorkspaceDesktopBridge.workspaceListener = listener;
    }

    public final void setActiveListener(ActiveListener listener) {
        WorkspaceDesktopBridge.activeListener = listener;
    }

    /**
     * Returns the stored request only when it parses and isFresh accepts it at the current uptime.
     * Any other case, including a failure, gives null.
     */
    public final SceneRequest readSceneRequest(Context context) {
        Object fallback = null;
        Object outcome;
        try {
            SceneRequest request = SceneRequest.Companion.parse(Settings.Global.getString(context.getContentResolver(),
                    "nextep_workspace_scene_request_v1"));
            outcome = Outcome.wrap(request == null || !request.isFresh(SystemClock.uptimeMillis()) ? null : request);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (SceneRequest) (!Outcome.isFailure(outcome) ? outcome : fallback);
    }

    // The region is stored as "left,top,right,bottom".
    public final boolean regionContains(String region, float x, float y) {
        // Needs exactly four parts that parse as integers. The ranges are half-open: with
        // "0,0,100,50", the point (99.5, 49.9) is inside, while (100, 10) and (10, 50) are
        // outside. A null region is never a match.
        if (region != null) {
            Iterable parts = StringHelpers.split$default(region, new char[]{','}, false, 0, 6, null);
            if (parts != null) {
                ArrayList bounds = new ArrayList<>();
                for (String part : (Iterable<String>) parts) {
                    Integer bound = kotlin.text.StringsKt.toIntOrNull(part);
                    if (bound != null) {
                        bounds.add(bound);
                    }
                }
                if (bounds.size() != 4) {
                    bounds = null;
                }
                if (bounds != null && x >= ((Number) bounds.get(0)).intValue() && x < ((Number) bounds.get(2)).intValue()
                        && y >= ((Number) bounds.get(1)).intValue() && y < ((Number) bounds.get(3)).intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Schedules a change notification on the secure background blur setting 1.2 seconds later
     * without changing its value, so observers of that setting read it again. When no URI is
     * available, nothing is scheduled.
     */
    public final void nudgeBlur(Context context) {
        Uri uri = Settings.Secure.getUriFor("background_blur_enable");
        if (uri == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        getBlurExecutor().schedule(() -> {
            notifyChangeQuietly(contentResolver, uri);
        }, 1200L, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes the sixteen fields in the order parseGeometry reads them, with booleans stored as 1
     * or 0. The values that parseGeometry passes as constant false are not encoded.
     */
    public final String encodeGeometry(WorkspaceGeometry value) {
        return ListUtils.joinToString$default(CollectionUtils2.listOf(value.getScreenWidth(), value.getScreenHeight(),
                value.getTopHeight(), value.getSidebarWidth(), value.getSidebarSide().name(),
                value.getNavigationInsets().getLeft(), value.getNavigationInsets().getTop(),
                value.getNavigationInsets().getRight(), value.getNavigationInsets().getBottom(),
                value.getDisplayRotation(), value.getControlAtBottom() ? 1 : 0, value.getStatusInset(),
                value.getMainCanvasHeight(), value.getBottomGap(), value.getImmersive() ? 1 : 0,
                value.getStatusBarHeight()), ",", null,
                null, 0, null, null, 62, null);
    }

    /**
     * A null id is stored as -1, which every reader treats as having no rotated display. Failures
     * are dropped silently.
     */
    public final void publishRotatedMainDisplay(Context context, Integer displayId) {
        try {
            Outcome.wrap(Settings.Global.putInt(context.getContentResolver(),
                    "nextep_workspace_rotated_main_display_v1", displayId != null ? displayId.intValue() : -1));
            return;
        } catch (Throwable e) {
            Outcome.wrap(ResultUtils.wrapFailure(e));
            return;
        }
    }

    public final ScheduledExecutorService getRestartExecutor() {
        return (ScheduledExecutorService) restartExecutorLazy.getValue();
    }

    /**
     * The first call only posts the observer setup to the main looper, so it returns whatever is
     * cached before startObserving has run, which is false until then.
     */
    public final boolean isWorkspaceActive(Context context) {
        ensureObserving(context);
        return geometry != null;
    }

    public final Uri getSceneRequestUri() {
        return Settings.Global.getUriFor("nextep_workspace_scene_request_v1");
    }

    /**
     * Returns -1 when no time is stored or the read fails.
     */
    public final long getSpecInputTime(Context context) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getLong(context.getContentResolver(),
                    "nextep_workspace_spec_input_at_v1", -1L));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Long fallback = -1L;
        return ((Number) (Outcome.isFailure(outcome) ? fallback : outcome)).longValue();
    }

    public final void publishKeyboardFollowsMain(Context context, boolean follows) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.putInt(context.getContentResolver(),
                    "nextep_workspace_keyboard_follows_main_v1", follows ? 1 : 0));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish keyboardFollowsMain=" + follows, e);
        }
    }

    /**
     * Drops negative ids, sorts the rest and joins them with commas. For example, {7, -1, 3}
     * becomes "3,7", and an empty set becomes the empty string. The value is written only when it
     * differs from the stored one, and a missing key differs from the empty string.
     */
    public final void publishPrivateTaskIds(Context context, Set taskIds) {
        Object outcome;
        try {
            Collection nonNegative = new ArrayList<>();
            Iterator iterator = taskIds.iterator();
            while (iterator.hasNext()) {
                Object id = iterator.next();
                if (((Number) id).intValue() >= 0) {
                    nonNegative.add(id);
                }
            }
            String joined = ListUtils.joinToString$default(ListUtils.sorted(nonNegative), ",", null, null, 0,
                    null, null, 62, null);
            if (!ObjectChecks.areEqual(Settings.Global.getString(context.getContentResolver(),
                    "nextep_workspace_private_task_ids_v1"), joined)) {
                Settings.Global.putString(context.getContentResolver(), "nextep_workspace_private_task_ids_v1", joined);
            }
            outcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("workspace_privacy", "Unable to publish private tasks", e);
        }
    }

    public final ScheduledExecutorService getWatchExecutor() {
        return (ScheduledExecutorService) watchExecutorLazy.getValue();
    }

    /**
     * Copies the breaker recorded in settings back into the system properties. The native off
     * property is set only when the recorded fingerprint matches this build. The mirror property
     * is always written with the recorded value, which may be empty. Either write failing resets
     * the once flag, so a later call retries.
     */
    public final void restoreCircuitBreaker(Context context) {
        if (breakerRestored.compareAndSet(false, true)) {
            Object outcome;
            try {
                String string = Settings.Global.getString(context.getContentResolver(), "nextep_native_bad_fingerprint");
                if (string == null) {
                    string = "";
                }
                if (string.length() > 0 && ObjectChecks.areEqual(string, Build.FINGERPRINT)
                        && !setSystemProperty("sys.nextep_native_off", "1")) {
                    throw new IllegalStateException("native kill switch write denied");
                }
                if (!setSystemProperty("sys.nextep_native_bad_fp", string)) {
                    throw new IllegalStateException("bad-fingerprint mirror write denied");
                }
                outcome = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable e) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Throwable e = Outcome.exceptionOrNull(outcome);
            if (e != null) {
                breakerRestored.set(false);
                Logger.instance.warn("desktop_fix", "Unable to restore desktop fix circuit breaker", e);
            }
        }
    }

    /**
     * Updates the watch first, then sets the active system property through reflection, then
     * nudges blur. When no matching set method is found, the method returns before the blur nudge.
     * An exception from the call is dropped, and the nudge still runs.
     */
    public final void applyActive(Context context, boolean active) {
        updateWatch(context, active);
        try {
            Method[] declaredMethods = Class.forName("android.os.SystemProperties").getDeclaredMethods();
            int length = declaredMethods.length;
            int index = 0;
            Method method;
            while (true) {
                if (index >= length) {
                    method = null;
                    break;
                }
                method = declaredMethods[index];
                if (ObjectChecks.areEqual(method.getName(), "set") && method.getParameterTypes().length == 2) {
                    break;
                }
                index++;
            }
            if (method == null) {
                return;
            }
            method.setAccessible(true);
            Outcome.wrap(method.invoke(null, "sys.nextep_wb_active", active ? "1" : "0"));
        } catch (Throwable e) {
            Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        nudgeBlur(context);
    }

    /**
     * Finds the first running process whose name equals the hard-coded desktop package string. It
     * returns -1 when there is no such process, when the process list is null, or when the query
     * throws.
     */
    public final int getHomePid(Context context) {
        Object outcome;
        try {
            Object systemService = context.getSystemService("activity");
            Iterable processes = ((ActivityManager) systemService).getRunningAppProcesses();
            int pid;
            if (processes != null) {
                Iterator iterator = processes.iterator();
                Object found;
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = iterator.next();
                } while (!ObjectChecks.areEqual(((ActivityManager.RunningAppProcessInfo) found).processName,
                        "com.miui.home"));
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) found;
                if (info != null) {
                    pid = info.pid;
                } else {
                    pid = -1;
                }
            } else {
                pid = -1;
            }
            outcome = Outcome.wrap(pid);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Integer fallback = -1;
        return ((Number) (Outcome.isFailure(outcome) ? fallback : outcome)).intValue();
    }

    /**
     * Registers the observer before publishing the current state, so the listener receives an
     * initial value and no change that lands in between is lost. The observer is returned so that
     * the caller can unregister it.
     */
    public final ContentObserver observeActive(Context context, Handler handler, ActiveListener listener) {
        ActiveStateObserver observer = new ActiveStateObserver(handler, context, listener);
        context.getContentResolver()
                .registerContentObserver(Settings.Global.getUriFor("nextep_workspace_active_v2"), false, observer);
        publishActiveState(context, listener);
        return observer;
    }

    /**
     * Every call retries the breaker restore, which does nothing after its first success. Setup
     * itself starts once per process, on a main-looper handler that the observers then also use.
     */
    public final void ensureObserving(Context context) {
        restoreCircuitBreaker(context);
        if (!observing.compareAndSet(false, true)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> startObserving(context, handler));
    }

    /**
     * Uses the cache while observing; otherwise it loads and parses the geometry from settings on
     * every call.
     */
    public final WorkspaceGeometry readGeometry(Context context) {
        if (observing.get()) {
            return geometry;
        }
        return loadGeometry(context);
    }

    /**
     * True when the point lies in the wide back region while a wide display is active, or in the
     * rotated back region while a rotated main display is active. Any failure gives false.
     */
    public final boolean isInBackRegion(Context context, float x, float y) {
        Object outcome;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            outcome = Outcome.wrap(regionContains(Settings.Global.getString(contentResolver,
                    "nextep_workspace_wide_back_region_v1"), x, y) && hasWideDisplay(context)
                    || regionContains(Settings.Global.getString(contentResolver,
                    "nextep_workspace_rotated_back_region_v1"), x, y) && hasRotatedMainDisplay(context));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * Returns null unless the workspace is active. It parses the stored geometry first. When that
     * is missing or does not parse, it rebuilds a default geometry from the published width and
     * height, both of which must exceed 1, together with the stored sidebar side, the screen
     * density and the rotation of display 0.
     */
    public final WorkspaceGeometry loadGeometry(Context context) {
        Object fallback = null;
        Object outcome;
        try {
            WorkspaceGeometry loaded;
            if (isActiveSafely(context)) {
                ContentResolver contentResolver = context.getContentResolver();
                String string = Settings.Global.getString(contentResolver, "nextep_workspace_geometry_v2");
                if (string == null || (loaded = parseGeometry(string)) == null) {
                    // Without a stored geometry, rebuild one from the published screen size.
                    int rotation = 0;
                    int width = Settings.Global.getInt(contentResolver, "nextep_workspace_screen_width_v1", 0);
                    int height = Settings.Global.getInt(contentResolver, "nextep_workspace_screen_height_v1", 0);
                    if (width > 1 && height > 1) {
                        WorkspaceGeometry.Factory companion = WorkspaceGeometry.FACTORY;
                        SidebarSide side = readSidebarSide(context);
                        float density = context.getResources().getDisplayMetrics().density;
                        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
                        if (displayManager != null) {
                            Display display = displayManager.getDisplay(0);
                            if (display != null) {
                                rotation = display.getRotation();
                            }
                        }
                        loaded = WorkspaceGeometry.Factory.createWithDefaults$default(companion, width, height, side, density,
                                null, rotation, false, 0, false, 0, false, 2000, null);
                    } else {
                        loaded = null;
                    }
                }
            } else {
                loaded = null;
            }
            outcome = Outcome.wrap(loaded);
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return (WorkspaceGeometry) (!Outcome.isFailure(outcome) ? outcome : fallback);
    }

    /**
     * Returns true only when the stored flag differed from the requested one and the write
     * succeeded. It returns false when the flag already matched, and also on any failure, which is
     * logged.
     */
    public final boolean publishMainHotseatRow(Context context, boolean enabled) {
        Object outcome;
        try {
            outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                    "nextep_workspace_main_hotseat_row_v1", 0) != (enabled ? 1 : 0)
                    && Settings.Global.putInt(context.getContentResolver(), "nextep_workspace_main_hotseat_row_v1",
                    enabled ? 1 : 0));
        } catch (Throwable e) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable e = Outcome.exceptionOrNull(outcome);
        if (e != null) {
            Logger.instance.warn("system_server_bridge", "Unable to publish the Dock row", e);
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
    }

    /**
     * The fix counts as disabled when this build's non-empty fingerprint equals the recorded bad
     * one, or when the native off property is "1". A typical result is "desktop_fix allowed=false
     * verified=false disabled=true".
     */
    public final String describeDesktopFix(Context context) {
        String badFingerprint = getBadFingerprint(context);
        CharSequence fingerprint = Build.FINGERPRINT;
        int length = fingerprint.length();
        boolean disabled;
        if (length > 0 && ObjectChecks.areEqual(fingerprint, badFingerprint)
                || ObjectChecks.areEqual(getSystemProperty("sys.nextep_native_off"), "1")) {
            disabled = true;
        } else {
            disabled = false;
        }
        return "desktop_fix allowed=" + (isDesktopFixAllowed(context, badFingerprint) && !disabled) + " verified="
                + ObjectChecks.areEqual(fingerprint,
                "Xiaomi/dada/dada:17/CP2A.260605.016/OS4.0.0.23.XOCCNXM:user/release-keys")
                + " disabled=" + disabled;
    }

    /**
     * Same pattern as isRotatedMainDisplay, but for the wide display key; ids of zero or below
     * never match.
     */
    public final boolean isWideDisplay(Context context, int displayId) {
        boolean result = false;
        if (displayId > 0) {
            boolean matches;
            if (observing.get()) {
                matches = geometry != null && wideDisplayId == displayId;
            } else {
                Object outcome;
                try {
                    outcome = Outcome.wrap(Settings.Global.getInt(context.getContentResolver(),
                            "nextep_workspace_wide_display_v1", -1) == displayId && isActiveSafely(context));
                } catch (Throwable e) {
                    outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                Boolean fallback = Boolean.FALSE;
                matches = (Boolean) (Outcome.isFailure(outcome) ? fallback : outcome);
            }
            if (matches) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A null id is stored as -1, which the readers treat as having no wide display. Failures are
     * dropped silently.
     */
    public final void publishWideDisplay(Context context, Integer displayId) {
        try {
            Outcome.wrap(Settings.Global.putInt(context.getContentResolver(), "nextep_workspace_wide_display_v1",
                    displayId != null ? displayId.intValue() : -1));
            return;
        } catch (Throwable e) {
            Outcome.wrap(ResultUtils.wrapFailure(e));
            return;
        }
    }

    public final boolean isBootMismatch(String recordedBootId, String currentBootId) {
        boolean mismatch = false;
        // Without a current boot id, no mismatch can be detected. A missing record counts as a
        // mismatch, and an empty record, which publishActive writes when the boot id was
        // unreadable, does not. Any other pair is compared directly.
        if (currentBootId != null && currentBootId.length() != 0) {
            if (recordedBootId == null) {
                return true;
            }
            if (recordedBootId.length() == 0) {
                return false;
            }
            mismatch = !ObjectChecks.areEqual(recordedBootId, currentBootId);
        }
        return mismatch;
    }
}
