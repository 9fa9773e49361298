/*
 * Chooses one main-pane task on display 0 and presents it, laid out for the wide picture, then
 * releases it when another task takes its place. reconcileForeground reads the recent tasks, runs
 * any deferred releases and picks the main task. It then either releases the presented task,
 * places a new one through placeForegroundTask or refreshes the current one. Placement sets bounds
 * in placeTaskInternal, then asks the planner to place the window, using an expiring launch hint
 * for that package when one exists. presentedTaskId and windowController are set and cleared as a
 * pair. Failures are returned as Outcome-wrapped values rather than thrown out of these methods.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Presents the foreground Display 0 task in the main pane, lays it out for the wide picture and
 * releases presented tasks once they leave the screen.
 */
public final class RecentTaskSource {
    /**
     * Shared instance whose pickMainTask and shouldHoldPlacement are called from
     * reconcileForeground and placeForegroundTask.
     */
    public static final Companion companion = new Companion(null);
    /**
     * The application context when the given context has one, otherwise the context passed to the
     * constructor.
     */
    public final Context context;
    /**
     * Supplies getAllTasks, findTask and getForegroundTask for the reconcile and lookup paths.
     */
    public final AppInfo taskSnapshot;

    /**
     * Invoked from placeTaskInternal each time publishMainHotseatRow returns true.
     */
    public Action launcherReadyAction;
    /**
     * True while the recents transition is active; it only makes the pause and resume messages log
     * once per transition.
     */
    public boolean reconcilePaused;

    // Whether the HOME package reported its companion module; reset when the HOME package changes.
    public Boolean companionAvailable;
    /**
     * Set when a diagnostics request is sent and cleared in updateCompanionState, so
     * checkCompanion sends no second request while one is in flight.
     */
    public boolean companionQueryPending;
    /**
     * Uptime in milliseconds of the last companion query for lastPackage; 0 means no query yet.
     */
    public long lastAttemptAt;
    /**
     * Package that companionAvailable and lastAttemptAt belong to.
     */
    public String lastPackage;

    /**
     * Controller stored in windowController by every successful fresh placement; deferred releases
     * are also restored through it.
     */
    public final PlacementPlanner placement;
    // Tasks whose release waits until they leave the screen.
    public final Set<Integer> pendingReleases;
    /**
     * Decides in reconcileReleases whether deferred releases may run now; it is given a logging
     * callback for the cases where it defers them.
     */
    public final TransitionGate transitionGate;

    /**
     * Returns the Boolean passed to withImmersiveMain; it defaults to false until
     * setOnHomeCallback replaces it.
     */
    public Action immersiveSupplier;

    // Bounds requested for the next launch of one package; set by rememberHint.
    public LaunchHint pendingHint;

    // Notified when a launch hint was applied to a presented task.
    public TaskListener taskCallback;
    /**
     * Run by markCompletionNotified at most once per placement cycle.
     */
    public Action pendingCompletion;
    /**
     * Reset to false before each fresh placement in placeForegroundTask, so the completion
     * callback can fire again for the next task.
     */
    public boolean completionNotified;

    /**
     * Controller that presented presentedTaskId; clearPresented restores the task through it, and
     * it is null whenever nothing is presented.
     */
    public TaskWindowController windowController;
    /**
     * Task currently shown in the main pane, or null.
     */
    public Integer presentedTaskId;

    // Task whose fullscreen bounds override was cleared or whose start was requested, and
    // task laid out for the wide picture.
    public Integer restoredTaskId;
    public Integer boundsTaskId;

    public RecentTaskSource(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        this.context = context;
        this.taskSnapshot = new AppInfo(this.context);
        this.placement = new PlacementPlanner();
        this.pendingReleases = new LinkedHashSet<>();
        this.transitionGate = new TransitionGate();
        // Default supplier; applyImmersive invokes it each time, so a replacement takes effect on
        // the next placement.
        this.immersiveSupplier = RecentTaskSource::defaultImmersive;
    }

    /**
     * Predicate for removeAll over pendingReleases. It returns false, which keeps the id, while
     * the task is still on screen in recents; an empty list skips the scan. Otherwise it tries the
     * restore and returns true.
     */
    public static boolean tryReleaseTask(List recents, RecentTaskSource source, int taskId) {
        if (recents == null || !recents.isEmpty()) {
            for (AppInfo.ResolvedTask task : (List<AppInfo.ResolvedTask>) recents) {
                if (task.getTaskId() == taskId && task.isOnScreen()) {
                    return false;
                }
            }
        }
        // Restores the task through the planner, passing false and leaving the remaining argument
        // to its default.
        Object _result = TaskWindowController.restoreTaskWithDefaults(source.placement, taskId, false, 2, null);
        if (Outcome.isSuccess(_result)) {
            Logger.instance.info("main_task_presenter", "Released taskId=" + taskId + " off screen");
        }
        Throwable throwable = Outcome.exceptionOrNull(_result);
        if (throwable != null) {
            Logger.instance.warn("main_task_presenter", "Deferred release failed taskId=" + taskId, throwable);
        }
        // True even when the restore failed, so the id leaves pendingReleases and a failed release
        // is only logged, not retried.
        return true;
    }

    /**
     * Callback for the diagnostics request sent by checkCompanion. The companion counts as present
     * when the modules string contains either marker; a null string means absent. The message is
     * logged only when the answer differs from the cached value. A null cache differs from false,
     * so the first answer for a package is always logged.
     */
    public static UnitValue updateCompanionState(RecentTaskSource source, String packageName, String modules) {
        boolean hasCompanion = false;
        source.companionQueryPending = false;
        if (modules != null && (StringHelpers.contains$default(modules, "NeXtepHomeShim", false, 2, null)
                || StringHelpers.contains$default(modules, "NeXtepLauncherScalesDesktop", false, 2, null))) {
            hasCompanion = true;
        }
        if (!Intrinsics.areEqual(hasCompanion, source.companionAvailable)) {
            Logger.instance.info("main_task_presenter",
                    "Launcher " + packageName + " " + (hasCompanion ? "has the companion module; it scales the desktop"
                    : "has no companion module answering; SystemUI scales the desktop"));
        }
        source.companionAvailable = hasCompanion;
        return UnitValue.INSTANCE;
    }

    /**
     * Bit 4 of mask makes startRequested false; without it the passed value is kept.
     */
    public static Object placeTaskInternal$default(RecentTaskSource source, AppInfo.ResolvedTask task,
            WorkspaceGeometry geometry, boolean startRequested, int mask, Object marker) {
        return source.placeTaskInternal(task, geometry, (mask & 4) != 0 ? false : startRequested);
    }

    public static boolean defaultImmersive() {
        return false;
    }

    public static UnitValue logDeferredRelease(String message) {
        Logger.instance.info("main_task_presenter", "Deferred release ".concat(message));
        return UnitValue.INSTANCE;
    }

    /**
     * Bit 1 forces animated to false and bit 2 forces forgetOnSuccess to true. For example, mask 3
     * gives clearPresented(false, true) and mask 1 gives clearPresented(false, forgetOnSuccess).
     */
    public static Object clearPresented$default(RecentTaskSource source, boolean animated, boolean forgetOnSuccess,
            int mask, Object marker) {
        return source.clearPresented((mask & 1) != 0 ? false : animated, (mask & 2) != 0 ? true : forgetOnSuccess);
    }

    /**
     * Bit 1 of mask forces honorTransition to false.
     */
    public static Object releaseAll$default(RecentTaskSource source, boolean honorTransition, int mask, Object marker) {
        return source.releaseAll((mask & 1) != 0 ? false : honorTransition);
    }

    /**
     * Replaces the supplier that applyImmersive consults.
     */
    public final void setOnHomeCallback(Action supplier) {
        immersiveSupplier = supplier;
    }

    /**
     * Each call asks the supplier again, so the geometry reflects the immersive state at placement
     * time.
     */
    public final WorkspaceGeometry applyImmersive(WorkspaceGeometry geometry) {
        return geometry.withImmersiveMain((Boolean) immersiveSupplier.invoke());
    }

    public final void setTaskCallback(TaskListener sink) {
        taskCallback = sink;
    }

    public final void setCompletion(Action callback) {
        pendingCompletion = callback;
    }

    /**
     * Fires pendingCompletion only on the first call after completionNotified was reset. Later
     * calls do nothing until placeForegroundTask clears the flag.
     */
    public final void markCompletionNotified() {
        if (!completionNotified) {
            completionNotified = true;
            Action callback = pendingCompletion;
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    public final void setOnLauncherReady(Action callback) {
        launcherReadyAction = callback;
    }

    /**
     * Returns the hint only for a matching package that has not expired. An expired hint is
     * dropped whatever package is asked for. A live hint for another package stays stored. For
     * example, a hint created at 10000 expires at 13000: asked at 12000 it is returned, and asked
     * at 13001 it is cleared. Taking a hint does not clear it; placeForegroundTask clears it after
     * a successful placement.
     */
    public final LaunchHint takeHint(String packageName) {
        LaunchHint hint = pendingHint;
        if (hint == null) return null;
        if (SystemClock.uptimeMillis() > hint.getExpiresAt()) {
            this.pendingHint = null;
            return null;
        }
        return Intrinsics.areEqual(hint.getPackageName(), packageName) ? hint : null;
    }

    public final Object releaseAll(boolean honorTransition) {
        // Iterates over a copy, so the set can be cleared afterwards without touching the loop.
        List<Integer> ids = ListUtils.toList(pendingReleases);
        for (Integer taskId : ids) {
            Object _result = TaskWindowController.restoreTaskWithDefaults(placement, taskId, false, 2, null);
            Throwable throwable = Outcome.exceptionOrNull(_result);
            if (throwable != null) {
                Logger.instance.warn("main_task_presenter", "Deferred release failed taskId=" + taskId, throwable);
            }
        }
        // Every id is dropped, including ones whose restore failed.
        pendingReleases.clear();
        // Mask 2 gives clearPresented(honorTransition, true), so a bounds override on the
        // presented task is also cleared.
        return clearPresented$default(this, honorTransition, false, 2, null);
    }

    public final void rememberHint(String packageName, Rect bounds, WorkspaceGeometry geometry) {
        long now = SystemClock.uptimeMillis();
        // Copies the Rect so later changes to the caller's instance do not alter the hint; the
        // hint lives 3000 ms of uptime.
        pendingHint = new LaunchHint(packageName, new Rect(bounds), now, 3000L + now);
        // Binds the task surface with the immersive-adjusted geometry, leaving the third argument
        // to its default.
        TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, packageName, applyImmersive(geometry), null, 4, null);
    }

    /**
     * Reports whether the companion may be present, where an unknown answer counts as yes. A null
     * package, or one in the known launcher list, returns true without any query. For another
     * package the result is false only after a query has answered false.
     */
    public final boolean checkCompanion(String packageName) {
        if (packageName == null || PanesIntentFactory.INSTANCE.getLauncherPackages().contains(packageName)) return true;
        long now = SystemClock.uptimeMillis();
        // Switching package discards the previous answer and retry timer.
        if (!Intrinsics.areEqual(lastPackage, packageName)) {
            lastPackage = packageName;
            lastAttemptAt = 0L;
            companionAvailable = null;
        }
        // While a query is in flight, answers from the cached value without sending another
        // request.
        if (companionQueryPending) return !Intrinsics.areEqual(companionAvailable, Boolean.FALSE);
        // Ask again at most every 30 seconds per package.
        if (lastAttemptAt == 0L || now - lastAttemptAt > 30000L) {
            companionQueryPending = true;
            lastAttemptAt = now;
            LauncherDiagnostics.INSTANCE.requestDiagnostics(context, data -> updateCompanionState(this, packageName, (String) data));
        }
        return !Intrinsics.areEqual(companionAvailable, Boolean.FALSE);
    }

    /**
     * Runs deferred releases unless the transition gate holds them. Whether the last return counts
     * as a quick tap is passed to the gate. When there is no return age, quickTap is false.
     */
    public final void reconcileReleases(List recents) {
        Long lastReturnAge = WorkspaceDesktopBridge.INSTANCE.getLightReturnAge(this.context);
        boolean quickTap = lastReturnAge != null && LauncherGestureFilter.INSTANCE.isQuickTap(lastReturnAge);
        if (!this.transitionGate.allowRelease(quickTap, message -> logDeferredRelease((String) message))) return;
        // Each pending id is removed only when tryReleaseTask returns true, so tasks still on
        // screen stay deferred.
        ListUtils.removeAll(this.pendingReleases, value -> RecentTaskSource.tryReleaseTask(recents, this, (Integer) value));
    }

    /**
     * A deferred task is restored at once through the planner. The presented task is cleared with
     * animated false and forgetOnSuccess false. Any other id succeeds without action.
     */
    public final Object releaseTask(int taskId) {
        if (this.pendingReleases.remove(taskId)) {
            return TaskWindowController.restoreTaskWithDefaults(this.placement, taskId, false, 2, null);
        }
        Integer presentedTaskId = this.presentedTaskId;
        if (presentedTaskId == null || presentedTaskId.intValue() != taskId) return Outcome.wrap(UnitValue.INSTANCE);
        return clearPresented$default(this, false, false, 1, null);
    }

    public final Object placeTask(AppInfo.ResolvedTask task, WorkspaceGeometry geometry) {
        // A task that is floating, off display 0 or not in windowing mode 1 is released rather
        // than placed.
        if (!isPlainFullscreen(task)) return releaseTask(task.getTaskId());
        return placeForegroundTask(task, geometry, PanesIntentFactory.INSTANCE.resolveHomePackage(this.context));
    }

    /**
     * Publishes the hotseat-row flag, then either lays the task out below the reserved band or
     * hands it to updateRestoredTask to clear a bounds override. floor is true only for the HOME
     * task on a device whose manufacturer is "samsung" (ignoring case) with a smallest width of at
     * least 600 dp.
     */
    public final Object placeTaskInternal(AppInfo.ResolvedTask task, WorkspaceGeometry geometry, boolean startRequested) {
        boolean isLauncher = Intrinsics.areEqual(task.getComponent().getPackageName(), PanesIntentFactory.INSTANCE.resolveHomePackage(this.context));
        boolean floor = isLauncher && kotlin.text.StringsKt.equals(Build.MANUFACTURER, "samsung", true) && this.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        if (WorkspaceDesktopBridge.INSTANCE.publishMainHotseatRow(this.context, floor)) {
            Logger.instance.info("workspace_main_status", "hotseatRow=" + floor);
            Action action = launcherReadyAction;
            if (action != null) {
                action.invoke();
            }
        }
        // HOME, or no reserved band: clear a bounds override instead of laying the task out.
        int navigationBarHeight = isLauncher ? 0 : geometry.getMaxRows();
        if (navigationBarHeight <= 0) {
            Integer boundsTask = this.boundsTaskId;
            if (boundsTask != null && boundsTask.intValue() == task.getTaskId()) {
                this.boundsTaskId = null;
            }
            return updateRestoredTask(task, startRequested);
        }
        // Forgets any earlier restore record, so a later updateRestoredTask for the task does not
        // skip the clear.
        this.restoredTaskId = null;
        // Floating tasks and tasks on other displays keep their bounds, and the call succeeds.
        if (task.isFloating() || task.getDisplayId() != 0) return Outcome.wrap(UnitValue.INSTANCE);
        // Full width from maxRows down to the screen height. For example, maxRows 120 on a
        // 1920x1080 screen gives Rect(0, 120, 1920, 1080).
        Rect defaultBounds = new Rect(0, geometry.getMaxRows(), geometry.getScreenWidth(), geometry.getScreenHeight());
        // The task already has these bounds, so they are only recorded.
        if (Intrinsics.areEqual(task.getBounds(), defaultBounds)) {
            this.boundsTaskId = task.getTaskId();
            return Outcome.wrap(UnitValue.INSTANCE);
        }
        Logger.instance.info("main_task_bounds", "Laying out taskId=" + task.getTaskId() + " at " + defaultBounds + " for the wide picture");
        Object leash = task.getLeash();
        // Uses the task's leash when it has one, and otherwise sets bounds by task id.
        Object _result = leash != null ? ScreenStates.INSTANCE.applyBounds(leash, defaultBounds) : WindowingApi.INSTANCE.applyBoundsToTask(task.getTaskId(), defaultBounds);
        if (Outcome.isSuccess(_result)) {
            // boundsTaskId is recorded only when the bounds were applied.
            this.boundsTaskId = task.getTaskId();
        }
        return _result;
    }

    public final Object reconcileAll(WorkspaceGeometry geometry) {
        return reconcileForeground(geometry, this.taskSnapshot.getAllTasks());
    }

    /**
     * Any throwable, including those raised by throwOnFailure on a failed step, is caught at the
     * end and returned as a failure Outcome.
     */
    public final Object reconcileForeground(WorkspaceGeometry geometry, List recents) {
        try {
            TaskSurfaceController controller = TaskSurfaceController.instance;
            // Nothing changes while the recents transition runs; the call returns success.
            boolean recentsActive = controller.isRecentsActive();
            if (recentsActive) {
                if (!this.reconcilePaused) {
                    this.reconcilePaused = true;
                    Logger.instance.info("main_task_presenter", "Foreground reconcile paused during the recents transition");
                }
                return Outcome.wrap(UnitValue.INSTANCE);
            }

            if (this.reconcilePaused) {
                this.reconcilePaused = false;
                Logger.instance.info("main_task_presenter", "Foreground reconcile resumed after the recents transition");
            }
            // Deferred releases run before the main task is chosen, so a task that just left the
            // screen is released first.
            reconcileReleases(recents);
            boolean launcherRunning = StateEvents.instance.isLauncherRunning();
            // The ids owned by the surface controller count as adopted tasks in pickMainTask.
            AppInfo.ResolvedTask task = companion.pickMainTask(recents, controller.owned.keySet(), launcherRunning);
            if (task == null) {
                // With the launcher running and no qualifying task, it waits and does not fall
                // back.
                if (launcherRunning) {
                    Logger.instance.info("main_task_presenter", "No task is adopted as the main pane yet");
                    return Outcome.wrap(UnitValue.INSTANCE);
                }
                // Fallback: the first display 0 task in list order. If there is none, the thrown
                // exception is caught below and returned as a failure.
                Iterator it = recents.iterator();
                Object next = null;
                while (it.hasNext()) {
                    AppInfo.ResolvedTask resolvedTask = (AppInfo.ResolvedTask) it.next();
                    if (resolvedTask.getDisplayId() == 0) {
                        next = resolvedTask;
                        break;
                    }
                }
                task = (AppInfo.ResolvedTask) next;
                if (task == null) {
                    throw new IllegalStateException("No foreground Display 0 task");
                }
            }
            String packageName = PanesIntentFactory.INSTANCE.resolveHomePackage(this.context);
            // HOME in front with the companion possibly present or the controller enabled: the
            // presented task is released and completion is signalled. checkCompanion may also
            // start a query here.
            if (Intrinsics.areEqual(task.getComponent().getPackageName(), packageName)
                    && (checkCompanion(packageName) || TaskSurfaceController.instance.isEnabled())) {
                ResultUtils.throwOnFailure(releasePresented(recents));
                markCompletionNotified();
                return Outcome.wrap(UnitValue.INSTANCE);
            }
            // SystemUI tasks in front leave the presented task alone.
            if (Intrinsics.areEqual(task.getComponent().getPackageName(), "com.android.systemui")) {
                return Outcome.wrap(UnitValue.INSTANCE);
            }
            boolean eligible = isPlainFullscreen(task);
            Integer presented = this.presentedTaskId;
            // An ineligible front task keeps the presented task only while that task is still in
            // recents and still plain fullscreen. Otherwise it is cleared with animated false and
            // forgetOnSuccess true.
            if (!eligible) {
                if (presented != null) {
                    int presentedId = presented.intValue();
                    Iterator it2 = recents.iterator();
                    Object obj = null;
                    while (it2.hasNext()) {
                        AppInfo.ResolvedTask candidate = (AppInfo.ResolvedTask) it2.next();
                        if (candidate.getTaskId() == presentedId) {
                            obj = candidate;
                            break;
                        }
                    }
                    AppInfo.ResolvedTask presentedTask = (AppInfo.ResolvedTask) obj;
                    if (presentedTask == null || !isPlainFullscreen(presentedTask)) {
                        ResultUtils.throwOnFailure(clearPresented$default(this, false, false, 3, null));
                    }
                }
            } else {
                // A different task is taking over: the old one is released first, possibly
                // deferred, which leaves presentedTaskId null.
                if (presented != null && presented.intValue() != task.getTaskId()) {
                    ResultUtils.throwOnFailure(releasePresented(recents));
                }
                Integer current = this.presentedTaskId;
                // A new or released pointer leads to a fresh placement; the same task already
                // presented only has its options refreshed.
                if (current == null || current.intValue() != task.getTaskId()) {
                    ResultUtils.throwOnFailure(placeForegroundTask(task, geometry, packageName));
                } else {
                    TaskWindowController restorer = this.windowController;
                    // A presented id without its controller is an inconsistent pair, so the call
                    // fails.
                    if (restorer == null) {
                        throw new IllegalStateException("Main presenter state is incomplete");
                    }
                    ResultUtils.throwOnFailure(restorer.restoreFromOptions(task.getTaskId(), applyImmersive(geometry)));
                }
            }
            return Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            return Outcome.wrap(ResultUtils.wrapFailure(th));
        }
    }

    public final Integer getPresentedTaskId() {
        return presentedTaskId;
    }

    public final boolean isPlainFullscreen(AppInfo.ResolvedTask task) {
        // Windowing mode 1 is used as a literal here, while updateRestoredTask looks the
        // fullscreen constant up.
        return !task.isFloating() && task.getDisplayId() == 0 && task.getWindowingMode() == 1;
    }

    public final Object placeForegroundTask(AppInfo.ResolvedTask task, WorkspaceGeometry geometry, String launcherPackage) {
        boolean homeTask = Intrinsics.areEqual(task.getComponent().getPackageName(), launcherPackage);
        TaskSurfaceController controller = TaskSurfaceController.instance;
        boolean startRequested = true;
        boolean enabled;
        // Startup is marked active only when the HOME package is known, is not in the launcher
        // list, has no confirmed companion and the controller is not enabled.
        if (launcherPackage != null && !PanesIntentFactory.INSTANCE.getLauncherPackages().contains(launcherPackage)
                && !Intrinsics.areEqual(companionAvailable, Boolean.TRUE) && !controller.isEnabled()) {
            enabled = true;
        } else {
            enabled = false;
        }
        controller.setStartupActive(enabled);
        // The HOME task becomes the owner task; any other task sets -1.
        controller.setOwnerTask(homeTask ? task.getTaskId() : -1);
        // HOME with the companion possibly present, or with the controller enabled, is not placed;
        // completion is signalled instead.
        if (homeTask && (checkCompanion(launcherPackage) || controller.isEnabled())) {
            Logger.instance.info("main_task_presenter", controller.isEnabled() ? "Foreground task is HOME; this ROM rewrites the fit, so the desktop keeps the whole screen" : "Foreground task is HOME; Launcher owns transform");
            markCompletionNotified();
            return Outcome.wrap(UnitValue.INSTANCE);
        }
        if (Intrinsics.areEqual(task.getComponent().getPackageName(), "com.android.systemui")) {
            // SystemUI is refused as a failure and is never placed.
            return Outcome.wrap(ResultUtils.wrapFailure(new IllegalStateException("Unsafe foreground task " + task.getComponent().getPackageName())));
        }
        WorkspaceGeometry immersiveGeometry = applyImmersive(geometry);
        // A task presented again must not be released later by the deferred list.
        this.pendingReleases.remove(task.getTaskId());
        String packageName = task.getComponent().getPackageName();
        LaunchHint hint = takeHint(packageName);
        Rect override = hint != null ? hint.getBounds() : null;
        Integer presented = this.presentedTaskId;
        // Fresh placement when nothing is presented, another task is presented, or a controller
        // other than the planner presented it.
        if (presented == null || presented.intValue() != task.getTaskId() || this.windowController != placement) {
            // Held only when a hint exists, the task has not appeared in Shell, the hint is under
            // 1500 ms old and the shell is not ready. For example, a 400 ms old hint for a task
            // not yet in Shell fails here. With no hint the age is 1500, and the placement is
            // never held.
            if (companion.shouldHoldPlacement(hint != null, controller.hasAppearedInShell(task.getTaskId()),
                    hint != null ? SystemClock.uptimeMillis() - hint.getCreatedAt() : 1500L,
                    StateEvents.instance.isLauncherRunning() && ShellTransitionHooks.shellInstance != null)) {
                return Outcome.wrap(ResultUtils.wrapFailure(new IllegalStateException("Task " + task.getTaskId() + " has not appeared in Shell yet")));
            }
            completionNotified = false;
            // startRequested is true when a hint exists and the task is owned, or when a launch is
            // pending for the task; otherwise it is false.
            Object _result = placeTaskInternal(task, geometry,
                    (hint == null || !controller.isTaskOwned(task.getTaskId()))
                    && !controller.isLaunchPending(task.getTaskId()) ? false : startRequested);
            Object result;
            if (Outcome.isSuccess(_result)) {
                try {
                    // Places the window only after the bounds step succeeded, passing the hint
                    // bounds as the override, or null.
                    ResultUtils.throwOnFailure(placement.placeWindow(task.getTaskId(), immersiveGeometry, override));
                    result = Outcome.wrap(UnitValue.INSTANCE);
                } catch (Throwable th) {
                    result = Outcome.wrap(ResultUtils.wrapFailure(th));
                }
            } else {
                result = Outcome.wrap(_result);
            }
            // A failure for a task still waiting for the default display is reported as success,
            // so the caller sees no error.
            if (Outcome.isFailure(result) && TaskSurfaceController.instance.isAwaitingDefaultDisplay(task.getTaskId())) {
                Logger.instance.info("main_task_presenter", "Presentation of taskId=" + task.getTaskId() + " waits until it lands on the default display");
                return Outcome.wrap(UnitValue.INSTANCE);
            }
            if (Outcome.isSuccess(result) && homeTask) {
                Logger.instance.info("main_task_presenter", "Presented HOME taskId=" + task.getTaskId() + "; no launcher module scales it");
                markCompletionNotified();
            }
            if (Outcome.isSuccess(result)) {
                // The hint is cleared and the listener told only after a successful placement that
                // used it.
                if (override != null) {
                    pendingHint = null;
                    TaskListener taskCallback = this.taskCallback;
                    if (taskCallback != null) {
                        taskCallback.onHintConsumed(task.getTaskId());
                    }
                }
                // The pointer moves to the new task before the old one is restored through its own
                // controller. A failed restore of the previous task is only logged and does not
                // change the result.
                Integer previous = this.presentedTaskId;
                TaskWindowController controllerValue = this.windowController;
                this.presentedTaskId = task.getTaskId();
                this.windowController = placement;
                if (previous != null && previous.intValue() != task.getTaskId() && controllerValue != null) {
                    Object _result3 = TaskWindowController.restoreTaskWithDefaults(controllerValue, previous, false, 2, null);
                    Throwable throwable = Outcome.exceptionOrNull(_result3);
                    if (throwable != null) {
                        Logger.instance.warn("main_task_presenter", "Previous task release failed taskId=" + previous, throwable);
                    }
                    Outcome.wrap(_result3);
                }
            }
            return result;
        }
        // Same task under the planner: redo the bounds step with startRequested false, then
        // refresh the window from its options.
        Object _result = placeTaskInternal$default(this, task, geometry, false, 4, null);
        if (Outcome.isSuccess(_result)) {
            Object result;
            try {
                ResultUtils.throwOnFailure(placement.restoreFromOptions(task.getTaskId(), immersiveGeometry));
                result = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                result = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            return result;
        }
        return Outcome.wrap(_result);
    }

    /**
     * Restores the presented task through its controller. On failure that failure is returned and
     * no state changes. With no presented task or no controller it succeeds without action.
     */
    public final Object clearPresented(boolean animated, boolean forgetOnSuccess) {
        Integer intRequest = this.presentedTaskId;
        if (intRequest == null) return Outcome.wrap(UnitValue.INSTANCE);
        int presentedTaskId = intRequest.intValue();
        TaskWindowController controller = this.windowController;
        if (controller == null) return Outcome.wrap(UnitValue.INSTANCE);
        Object _result = controller.restoreTask(presentedTaskId, animated);
        if (Outcome.isSuccess(_result)) {
            Object _result2;
            try {
                Integer num = this.boundsTaskId;
                // If the task had been laid out for the wide picture, that record is dropped.
                if (num != null && num.intValue() == presentedTaskId) {
                    this.boundsTaskId = null;
                    // A task laid out for the wide picture drops its bounds override.
                    if (forgetOnSuccess) {
                        AppInfo.ResolvedTask task = this.taskSnapshot.findTask(presentedTaskId);
                        if (task != null) {
                            Object leash = task.getLeash();
                            // Clears the override with an empty Rect on the task's current
                            // snapshot entry; the result of this call is ignored.
                            Outcome.wrap(leash != null ? ScreenStates.INSTANCE.applyBounds(leash, new Rect()) : WindowingApi.INSTANCE.applyBoundsToTask(presentedTaskId, new Rect()));
                        }
                    }
                }
                // Clear the pointer and controller only if neither changed while the
                // release was in flight; a different owner keeps its own state.
                Integer requesting = this.presentedTaskId;
                if (requesting != null && requesting.intValue() == presentedTaskId && this.windowController == controller) {
                    this.presentedTaskId = null;
                    this.windowController = null;
                }
                _result2 = Outcome.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                _result2 = Outcome.wrap(ResultUtils.wrapFailure(th));
            }
            return _result2;
        }
        return Outcome.wrap(_result);
    }

    /**
     * Releases the presented task, deferring the release when the task was not laid out for the
     * wide picture and is still on screen.
     */
    public final Object releasePresented(List recents) {
        Integer requestIdOrNull = this.presentedTaskId;
        if (requestIdOrNull == null) return Outcome.wrap(UnitValue.INSTANCE);

        int presentedTaskId = requestIdOrNull.intValue();
        // A task not laid out for the wide picture that is still on screen is released once it leaves it.
        Integer boundsTask = this.boundsTaskId;
        // A task laid out for the wide picture skips the on-screen check and is cleared at once.
        if ((boundsTask == null || boundsTask.intValue() != presentedTaskId) && (recents == null || !recents.isEmpty())) {
            for (AppInfo.ResolvedTask resolvedTask : (List<AppInfo.ResolvedTask>) recents) {
                if (resolvedTask.getTaskId() == presentedTaskId && resolvedTask.isOnScreen()) {
                    // The pointer and controller are dropped now, but the window is restored only
                    // later from pendingReleases.
                    this.pendingReleases.add(requestIdOrNull);
                    this.presentedTaskId = null;
                    this.windowController = null;
                    Logger.instance.info("main_task_presenter", "Release of taskId=" + presentedTaskId + " waits until it leaves the screen");
                    return Outcome.wrap(UnitValue.INSTANCE);
                }
            }
        }
        // Mask 3 gives clearPresented(false, true).
        return clearPresented$default(this, false, false, 3, null);
    }

    /**
     * Clears a fullscreen bounds override unless the task is gone or already handled. A task that
     * is both restored and presented is skipped. Floating tasks, other displays and other
     * windowing modes succeed without any change.
     */
    public final Object updateRestoredTask(AppInfo.ResolvedTask task, boolean startRequested) {
        if (TaskSurfaceController.instance.isTaskGone(task.getTaskId())) {
            return Outcome.wrap(UnitValue.INSTANCE);
        }
        if (startRequested) {
            // A requested start only records the task; its bounds stay as they are.
            this.restoredTaskId = task.getTaskId();
            return Outcome.wrap(UnitValue.INSTANCE);
        }
        Integer intRequest = this.restoredTaskId;
        if (intRequest != null && intRequest.intValue() == task.getTaskId()) {
            Integer presentedTaskId = this.presentedTaskId;
            if (presentedTaskId != null && presentedTaskId.intValue() == task.getTaskId()) return Outcome.wrap(UnitValue.INSTANCE);
        }
        WindowingApi windowingApi = WindowingApi.INSTANCE;
        Integer fullscreenMode = windowingApi.getConstant("WINDOWING_MODE_FULLSCREEN");
        // Uses 1 when the platform constant cannot be read.
        int fullscreen = fullscreenMode != null ? fullscreenMode.intValue() : 1;
        if (!task.isFloating() && task.getDisplayId() == 0 && task.getWindowingMode() == fullscreen) {
            Logger.instance.info("main_task_bounds", "Clearing fullscreen bounds override taskId=" + task.getTaskId());
            Object leash = task.getLeash();
            // An empty Rect clears the bounds override, through the leash when the task has one.
            Object _result = leash != null ? ScreenStates.INSTANCE.applyBounds(leash, new Rect()) : windowingApi.applyBoundsToTask(task.getTaskId(), new Rect());
            if (Outcome.isSuccess(_result)) {
                // restoredTaskId is recorded only when the clear succeeded.
                this.restoredTaskId = task.getTaskId();
            }
            return _result;
        }
        return Outcome.wrap(UnitValue.INSTANCE);
    }

    public final Object applyTaskState(int taskId, WorkspaceGeometry geometry) {
        AppInfo.ResolvedTask findTask = this.taskSnapshot.findTask(taskId);
        // A task missing from the snapshot is a failure; a found task goes through placeTask.
        return findTask == null ? Outcome.wrap(ResultUtils.wrapFailure(new IllegalStateException("Task " + taskId + " is unavailable"))) : placeTask(findTask, geometry);
    }

    public final Object placeForeground(WorkspaceGeometry geometry) {
        // With no foreground task the call fails; placement is not attempted.
        AppInfo.ResolvedTask task = this.taskSnapshot.getForegroundTask();
        if (task == null) {
            return Outcome.wrap(ResultUtils.wrapFailure(new IllegalStateException("No foreground Display 0 task")));
        }
        return placeTask(task, geometry);
    }

    /** Bounds requested for one package's launch, valid until expiresAt. */
    public static final class LaunchHint {
        public final String packageName;
        public final Rect bounds;
        /**
         * Uptime at creation; placeForegroundTask uses it for the hint age tested in
         * shouldHoldPlacement.
         */
        public final long createdAt;
        /**
         * Uptime after which takeHint drops the hint; rememberHint sets it 3000 ms after
         * createdAt.
         */
        public final long expiresAt;

        public LaunchHint(String packageName, Rect bounds, long createdAt, long expiresAt) {
            this.packageName = packageName;
            this.bounds = bounds;
            this.createdAt = createdAt;
            this.expiresAt = expiresAt;
        }

        public final long getCreatedAt() {
            return this.createdAt;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        public final long getExpiresAt() {
            return this.expiresAt;
        }

        public final Rect getBounds() {
            return this.bounds;
        }
    }

    // region Companion
    public static final class Companion {
        public Companion() {
        }

        public Companion(Token $constructor_marker) {
            this();
        }

        /**
         * A ready shell never holds placement. Otherwise placement is held only for a fresh hint
         * whose task has not yet appeared. For example, a hint 1499 ms old holds and one 1500 ms
         * old does not.
         */
        public final boolean shouldHoldPlacement(boolean hintPresent, boolean appearedInShell, long hintAge, boolean shellReady) {
            if (shellReady) {
                return false;
            }
            return hintPresent && !appearedInShell && hintAge < 1500L;
        }

        /**
         * Returns the first task in list order that isHomeDisplayTask accepts, or null when none
         * does.
         */
        public final AppInfo.ResolvedTask pickMainTask(List recents, Set adopted, boolean launcherRunning) {
            Iterator it = recents.iterator();
            AppInfo.ResolvedTask resolvedTask = null;
            while (it.hasNext()) {
                AppInfo.ResolvedTask task = (AppInfo.ResolvedTask) it.next();
                if (RecentTaskSource.companion.isHomeDisplayTask(task.getDisplayId(), task.isOnScreen(),
                        adopted.contains(task.getTaskId()), launcherRunning, task.isVisibleFlag())) {
                    resolvedTask = task;
                    break;
                }
            }
            return resolvedTask;
        }

        /**
         * A task must be on display 0. With the launcher not running, any display 0 task
         * qualifies. With it running, the task must be on screen and either adopted or have its
         * visible flag set. For example, a task on display 0 that is on screen, not adopted and
         * not flagged visible is rejected while the launcher runs.
         */
        public final boolean isHomeDisplayTask(int displayId, boolean onScreen, boolean adopted, boolean launcherRunning, boolean visibleFlag) {
            return displayId == 0 && (!launcherRunning || onScreen && (adopted || visibleFlag));
        }
    }
    // endregion
}
