package unnamed;

import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.graphics.Rect;
import android.window.WindowContainerTransaction;
import android.window.WindowOrganizer;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.github.caldalin.nextep.systemui.AutoMinimizeFunction;
import io.github.caldalin.nextep.systemui.NeXtepWindowController;
import io.github.caldalin.nextep.systemui.SystemUiRuntime;

/**
 * Puts apps into the panes: each pane is the virtual display {@code NeXtep-slot-N}; slotPackages holds the package
 * shown in each slot (null for an empty one). A scene's first app goes to the main window, the others get the slots
 * that SlotAssigner picks (an app already in a slot keeps it, then empty slots first).
 */
public final class SlotTaskCoordinator {
    public static final String SLOT_PREFIX = "NeXtep-slot-";
    public static final int MAIN = -1;

    public final Context context;
    public final List<String> slotPackages;
    /** Per slot: Empty until its display exists, Ready on it, Occupied by a task, or Failed. */
    public final List<DisplaySlotState> slotStates;
    /** Per slot: the size its display was created or last resized with (null before). */
    public final List<Bounds> slotBounds;
    public final AppInfo tasks;

    public SlotTaskCoordinator(Context context, int slotCount) {
        this.context = context;
        this.slotPackages = new ArrayList<>(Collections.nCopies(Math.max(slotCount, 0), (String) null));
        this.slotStates = new ArrayList<>(Collections.nCopies(Math.max(slotCount, 0), (DisplaySlotState) DisplaySlotState.Empty.INSTANCE));
        this.slotBounds = new ArrayList<>(Collections.nCopies(Math.max(slotCount, 0), (Bounds) null));
        this.tasks = new AppInfo(context);
    }

    /** The slots follow the layout profile's count: new ones start empty, dropped ones go. True when it changed. */
    public final synchronized boolean resize(int slotCount) {
        int count = Math.max(slotCount, 0);
        if (count == slotPackages.size()) return false;
        while (slotPackages.size() > count) {
            slotPackages.remove(slotPackages.size() - 1);
            slotStates.remove(slotStates.size() - 1);
            slotBounds.remove(slotBounds.size() - 1);
        }
        while (slotPackages.size() < count) {
            slotPackages.add(null);
            slotStates.add(DisplaySlotState.Empty.INSTANCE);
            slotBounds.add(null);
        }
        return true;
    }

    /** The window each package of the scene goes to: MAIN for the first, a slot index for each other. */
    public final synchronized List<Integer> planScene(List<String> packages) {
        List<Integer> plan = new ArrayList<>();
        plan.add(MAIN);
        // The assigner takes the focal item last and gives it no slot: that is the main window's package.
        List<String> items = new ArrayList<>(packages);
        Collections.rotate(items, -1);
        plan.addAll(SlotAssigner.INSTANCE.assignSlots(items, slotPackages, null, Collections.emptySet()));
        return plan;
    }

    /**
     * Opens a scene, licence permitting: each package's launcher activity goes through the app-request pipeline, the
     * first to the main window and the others to the slots the plan gives them. Returns false when the licence
     * refuses scenes or a package could not be placed.
     */
    public final boolean applyScene(List<String> packages) {
        if (!ExtraFlags.INSTANCE.isFeatureAllowed(DisplayFeature.SCENES)) {
            Logger.instance.info("workspace", "Scene refused: not unlocked and no trial");
            return false;
        }
        List<LaunchRequest> requests = new ArrayList<>();
        for (String packageName : packages) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch == null) {
                Logger.instance.warn("workspace", "No launcher activity package=" + packageName, null);
                return false;
            }
            requests.add(new LaunchRequest(packageName, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), MAIN));
        }
        return run(requests, true);
    }

    /** Opens the intent in the slot (or the main window) through the app-request pipeline; its slot records it. */
    public final boolean open(Intent intent, int slot, String packageName) {
        return run(Collections.singletonList(new LaunchRequest(packageName, intent, slot)), false);
    }

    /**
     * The app-request pipeline: the requests get their windows (when planned), then each one the runtime takes is
     * started and, once started, committed. True when every request started.
     */
    public final boolean run(List<LaunchRequest> requests, boolean plan) {
        if (plan && !new AppRequestPreparer(this).prepare(requests)) return false;
        AppRequestObserver observer = new AppRequestObserver(this);
        AppRequestStarter starter = new AppRequestStarter(this);
        AppRequestCommitter committer = new AppRequestCommitter(this);
        boolean all = true;
        for (LaunchRequest request : requests) {
            if (observer.observe(request)) {
                starter.start(request);
            } else {
                Logger.instance.info("workspace", "Request not taken slot=" + request.slot);
            }
            if (request.started) committer.commit(request);
            all &= request.started;
        }
        return all;
    }

    /**
     * Starts the request's activity on its slot's display (the main window for MAIN); false when it could not. A start
     * in the main window minimizes the task that was main before.
     */
    public final boolean start(LaunchRequest request) {
        Intent intent = request.intent;
        int slot = request.slot;
        String packageName = request.packageName;
        int displayId = slot == MAIN ? Display.DEFAULT_DISPLAY : slotDisplayId(slot);
        if (displayId < 0) {
            Logger.instance.warn("workspace", "Slot display missing slot=" + slot, null);
            return false;
        }
        AppInfo.ResolvedTask previous = slot == MAIN ? mainTask() : null;
        if (slot == MAIN) {
            // The main window's task is fitted into the main pane when its leash appears.
            TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, packageName,
                    ExtraFlags.INSTANCE.currentGeometry(), null, 4, null);
        }
        try {
            context.startActivity(intent, ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle());
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Start failed slot=" + slot, e);
            return false;
        }
        if (previous != null && !previous.getPackageName().equals(packageName)
                && new AutoMinimizeFunction(ExtraFlags.INSTANCE).invoke()) {
            new MinimizePreviousMain(displayId, previous, this).sshnoyf();
        }
        return true;
    }

    /** The task in the main window (the foreground task of the default display), unless it is the home screen. */
    public final AppInfo.ResolvedTask mainTask() {
        AppInfo.ResolvedTask task = tasks.getForegroundTask();
        return task != null && task.getActivityType() != WindowConfiguration.ACTIVITY_TYPE_HOME ? task : null;
    }

    /** The task a slot holds, as the task list shows it now; null for a slot without one. */
    public final AppInfo.ResolvedTask taskOf(DisplaySlotState state) {
        return state instanceof DisplaySlotState.Occupied
                ? tasks.findTask(((DisplaySlotState.Occupied) state).getTaskId()) : null;
    }

    /**
     * The tasks of two slots change places: each moves onto the other slot's display (task ids kept, nothing is
     * started again); into an empty slot the first slot's task moves alone. When a move fails, the swap's rollback
     * puts both tasks and slots back. False when nothing moved.
     */
    public final boolean swapSlots(int first, int second) {
        if (first == second || Math.min(first, second) < 0 || Math.max(first, second) >= slotStates.size()) return false;
        DisplaySlotState firstState = slotStates.get(first);
        DisplaySlotState secondState = slotStates.get(second);
        AppInfo.ResolvedTask firstTask = taskOf(firstState);
        AppInfo.ResolvedTask secondTask = taskOf(secondState);
        if (firstTask == null) return false;
        DisplaySlotState.Occupied firstOccupied = (DisplaySlotState.Occupied) firstState;
        if (secondState instanceof DisplaySlotState.Ready) {
            if (Result.isFailure(new DeferredInvoker(this, second, (DisplaySlotState.Ready) secondState, firstTask,
                    null).compute())) return false;
            synchronized (this) {
                slotStates.set(first, new DisplaySlotState.Ready(firstOccupied.getDisplayId()));
                slotPackages.set(first, null);
            }
            return true;
        }
        if (secondTask == null) return false;
        DisplaySlotState.Occupied secondOccupied = (DisplaySlotState.Occupied) secondState;
        SwapSlotsRollback rollback = new SwapSlotsRollback(firstTask, secondTask, this, first, second, new xihztx(),
                firstOccupied, layoutOf(firstTask), secondState, layoutOf(secondTask), slotBounds.get(first), second,
                slotBounds.get(second));
        if (!moveTask(firstTask.getTaskId(), new TaskLayout(secondOccupied.getDisplayId(), null,
                firstTask.getWindowingMode()))
                || !moveTask(secondTask.getTaskId(), new TaskLayout(firstOccupied.getDisplayId(), null,
                        secondTask.getWindowingMode()))) {
            rollback.rollback();
            return false;
        }
        synchronized (this) {
            slotStates.set(first, new DisplaySlotState.Occupied(firstOccupied.getDisplayId(), secondTask.getTaskId(),
                    secondTask.getComponent()));
            slotPackages.set(first, secondTask.getPackageName());
            slotStates.set(second, new DisplaySlotState.Occupied(secondOccupied.getDisplayId(), firstTask.getTaskId(),
                    firstTask.getComponent()));
            slotPackages.set(second, firstTask.getPackageName());
        }
        return true;
    }

    /**
     * The slot's task and the main task change places: the slot's moves to the main window (fitted into the main pane
     * when its leash appears), the main one into the slot; an empty slot takes the main task alone. When a move
     * fails, the operation's rollback puts the tasks and the slot back. False when nothing moved.
     */
    public final boolean swapWithMain(int slot) {
        if (slot < 0 || slot >= slotStates.size()) return false;
        DisplaySlotState state = slotStates.get(slot);
        if (state instanceof DisplaySlotState.Ready) return parkMainTaskInSlot(slot);
        AppInfo.ResolvedTask slotTask = taskOf(state);
        if (slotTask == null) return false;
        DisplaySlotState.Occupied occupied = (DisplaySlotState.Occupied) state;
        DisplaySlotState.Ready ready = new DisplaySlotState.Ready(occupied.getDisplayId());
        AppInfo.ResolvedTask mainTask = mainTask();
        TaskLayout toMain = new TaskLayout(Display.DEFAULT_DISPLAY, null, slotTask.getWindowingMode());
        TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, slotTask.getPackageName(),
                ExtraFlags.INSTANCE.currentGeometry(), null, 4, null);
        if (mainTask == null) {
            if (!moveTask(slotTask.getTaskId(), toMain)) return false;
            synchronized (this) {
                slotStates.set(slot, ready);
                slotPackages.set(slot, null);
            }
            return true;
        }
        SwapWithMainRollback rollback = new SwapWithMainRollback(this, mainTask, null, slotTask, slot,
                mainTask.getDisplayId(), new xihztx(), layoutOf(mainTask), slot, ready, recordOf(slot),
                layoutOf(slotTask), occupied, null, null,
                new TaskLayout(Display.DEFAULT_DISPLAY, null, mainTask.getWindowingMode()));
        if (!moveTask(mainTask.getTaskId(), new TaskLayout(occupied.getDisplayId(), null, mainTask.getWindowingMode()))
                || !moveTask(slotTask.getTaskId(), toMain)) {
            rollback.rollback();
            return false;
        }
        synchronized (this) {
            slotStates.set(slot, new DisplaySlotState.Occupied(occupied.getDisplayId(), mainTask.getTaskId(),
                    mainTask.getComponent()));
            slotPackages.set(slot, mainTask.getPackageName());
        }
        return true;
    }

    /** The main task moves into the empty slot; when it could not, the operation's rollback puts the slot back. */
    public final boolean parkMainTaskInSlot(int slot) {
        DisplaySlotState state = slotStates.get(slot);
        AppInfo.ResolvedTask mainTask = mainTask();
        if (!(state instanceof DisplaySlotState.Ready) || mainTask == null) return false;
        DisplaySlotState.Ready ready = (DisplaySlotState.Ready) state;
        xihztx moved = new xihztx();
        MainTaskSlotRollback rollback = new MainTaskSlotRollback(mainTask, recordOf(slot), moved, this, true,
                new xihztx(), slot, ready, ready.getDisplayId(), layoutOf(mainTask));
        moved.element = Result.isSuccess(new DeferredInvoker(this, slot, ready, mainTask, null).compute());
        if (!moved.element) rollback.rollback();
        return moved.element;
    }

    /** The id of the display NeXtep-slot-N, or -1 when it does not exist. */
    public final int slotDisplayId(int slot) {
        DisplayManager displays = context.getSystemService(DisplayManager.class);
        if (displays == null) return -1;
        for (Display display : displays.getDisplays()) {
            if ((SLOT_PREFIX + slot).equals(display.getName())) {
                return display.getDisplayId();
            }
        }
        return -1;
    }

    // --- App requests: prepare (plan the slots), observe (is it ours), start, commit (record the slot) ---

    /** Gives each request the window the scene rules choose (the first the main window); false if they don't fit. */
    public static boolean prepareAppRequests(SlotTaskCoordinator coordinator, List requests) {
        List<String> packages = new ArrayList<>();
        for (Object request : requests) {
            packages.add(((LaunchRequest) request).packageName);
        }
        List<Integer> plan;
        try {
            plan = coordinator.planScene(packages);
        } catch (RuntimeException e) {
            Logger.instance.warn("workspace", "Requests do not fit the slots", e);
            return false;
        }
        for (int i = 0; i < requests.size(); i++) {
            ((LaunchRequest) requests.get(i)).slot = plan.get(i);
        }
        return true;
    }

    /** The runtime takes a request while the workspace runs and its window exists (MAIN, or the slot's display). */
    public static boolean observeAppRequest(SlotTaskCoordinator coordinator, LaunchRequest request) {
        return ExtraFlags.INSTANCE.isEnabled()
                && (request.slot == MAIN || coordinator.slotDisplayId(request.slot) >= 0);
    }

    public static void startAppRequest(SlotTaskCoordinator coordinator, LaunchRequest request) {
        request.started = coordinator.start(request);
    }

    /** Records the request's package as the one its slot shows; the workbench's dock shows it. */
    public static void commitAppRequest(SlotTaskCoordinator coordinator, LaunchRequest request) {
        if (request.slot == MAIN) return;
        synchronized (coordinator) {
            coordinator.slotPackages.set(request.slot, request.packageName);
        }
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        if (workbench != null) workbench.refreshLayoutNow();
    }

    // --- Tasks ---

    /** A task changed: each slot's state and package follow the task now on top of its display. */
    public static void onTaskChanged(SlotTaskCoordinator coordinator) {
        for (int slot = 0; slot < coordinator.slotPackages.size(); slot++) {
            int displayId = coordinator.slotDisplayId(slot);
            if (displayId < 0) continue;
            AppInfo.ResolvedTask top = coordinator.tasks.getTopTask(displayId);
            synchronized (coordinator) {
                coordinator.slotStates.set(slot, top == null ? new DisplaySlotState.Ready(displayId)
                        : new DisplaySlotState.Occupied(displayId, top.getTaskId(), top.getComponent()));
                coordinator.slotPackages.set(slot, top == null ? null : top.getPackageName());
            }
        }
    }

    /** Moves the task into the slot's display, at the pane's bounds; the slot is then Occupied by it. */
    public static Object launchTask(SlotTaskCoordinator coordinator, int slot, DisplaySlotState.Ready ready,
            AppInfo.ResolvedTask task, PaneBounds bounds) {
        if (!moveTask(task.getTaskId(), new TaskLayout(ready.getDisplayId(), bounds != null ? bounds.bounds : null,
                task.getWindowingMode()))) {
            return Result.wrap(ResultUtils.wrapFailure(new IllegalStateException(
                    "Task " + task.getTaskId() + " not moved to slot " + slot)));
        }
        synchronized (coordinator) {
            coordinator.slotStates.set(slot, new DisplaySlotState.Occupied(ready.getDisplayId(), task.getTaskId(),
                    task.getComponent()));
            coordinator.slotPackages.set(slot, task.getPackageName());
        }
        return Result.wrap(UnitValue.INSTANCE);
    }

    /** The task that was main before stays on its display but goes behind the others, if it is still there. */
    public static void minimizePreviousMain(int displayId, AppInfo.ResolvedTask task, SlotTaskCoordinator coordinator) {
        AppInfo.ResolvedTask now = coordinator.tasks.findTask(task.getTaskId());
        if (now == null || now.getDisplayId() != displayId || now.token == null) return;
        try {
            new WindowOrganizer().applyTransaction(new WindowContainerTransaction().reorder(now.token, false));
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Minimize failed taskId=" + task.getTaskId(), e);
        }
    }

    /** Puts the task on the layout's display and bounds; false (logged) when the window manager refuses. */
    public static boolean moveTask(int taskId, TaskLayout layout) {
        if (layout == null) return false;
        try {
            if (layout.displayId >= 0) {
                ActivityTaskManager.getService().moveRootTaskToDisplay(taskId, layout.displayId);
            }
            if (layout.bounds != null) {
                ActivityTaskManager.getService().resizeTask(taskId, layout.bounds, 0);
            }
            return true;
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Move failed taskId=" + taskId + " layout=" + layout, e);
            return false;
        }
    }

    /** Where a task stood: read from the task as it is now. */
    public static TaskLayout layoutOf(AppInfo.ResolvedTask task) {
        return new TaskLayout(task.getDisplayId(), new Rect(task.getBounds()), task.getWindowingMode());
    }

    public final synchronized SlotRecord recordOf(int slot) {
        return new SlotRecord(slot, slotPackages.get(slot), slotStates.get(slot));
    }

    public final synchronized void restore(SlotRecord record) {
        if (record == null || record.slot < 0 || record.slot >= slotPackages.size()) return;
        slotPackages.set(record.slot, record.packageName);
        slotStates.set(record.slot, record.state);
    }

    // --- Rollbacks: each undoes one operation once, from the values captured before it ran ---

    /** Undoes swapSlots: both tasks back where they stood, both slots back to their state, package and size. */
    public static void swapSlotsRollback(AppInfo.ResolvedTask firstTask, AppInfo.ResolvedTask secondTask,
            SlotTaskCoordinator coordinator, int firstSlot, int secondSlot, xihztx rolledBack,
            DisplaySlotState.Occupied firstState, TaskLayout firstLayout, DisplaySlotState secondState,
            TaskLayout secondLayout, Bounds firstBounds, int secondIndex, Bounds secondBounds) {
        if (rolledBack.element) return;
        rolledBack.element = true;
        moveTask(firstTask.getTaskId(), firstLayout);
        moveTask(secondTask.getTaskId(), secondLayout);
        synchronized (coordinator) {
            coordinator.slotStates.set(firstSlot, firstState);
            coordinator.slotPackages.set(firstSlot, firstTask.getPackageName());
            coordinator.slotBounds.set(firstSlot, firstBounds);
            coordinator.slotStates.set(secondSlot, secondState);
            coordinator.slotPackages.set(secondSlot, secondState instanceof DisplaySlotState.Occupied
                    ? secondTask.getPackageName() : null);
            coordinator.slotBounds.set(secondIndex, secondBounds);
        }
        Logger.instance.info("workspace", "Swap rolled back slots=" + firstSlot + "," + secondSlot);
    }

    /**
     * Undoes swapWithMain: the main task, the slot's task and the other task back to their layouts (the fallback
     * or temporary layout where the first is missing), the slot back to its record and state, and the main pane
     * bound to the main task again when it was shown on a display.
     */
    public static void swapWithMainRollback(SlotTaskCoordinator coordinator, AppInfo.ResolvedTask mainTask,
            AppInfo.ResolvedTask otherTask, AppInfo.ResolvedTask slotTask, int slotIndex, Integer displayId,
            xihztx rolledBack, TaskLayout mainLayout, int index, DisplaySlotState.Ready ready, SlotRecord record,
            TaskLayout slotLayout, DisplaySlotState.Occupied occupied, TaskLayout otherLayout, TaskLayout tempLayout,
            TaskLayout fallbackLayout) {
        if (rolledBack.element) return;
        rolledBack.element = true;
        moveTask(mainTask.getTaskId(), mainLayout != null ? mainLayout : fallbackLayout);
        if (slotTask != null) moveTask(slotTask.getTaskId(), slotLayout);
        if (otherTask != null) moveTask(otherTask.getTaskId(), otherLayout != null ? otherLayout : tempLayout);
        coordinator.restore(record);
        synchronized (coordinator) {
            coordinator.slotStates.set(slotIndex, occupied != null ? occupied : ready);
        }
        if (displayId != null) {
            TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, mainTask.getPackageName(),
                    ExtraFlags.INSTANCE.currentGeometry(), null, 4, null);
        }
        Logger.instance.info("workspace", "Swap with main rolled back slot=" + slotIndex + " index=" + index);
    }

    /** Undoes parkMainTaskInSlot: the main task back where it stood if it moved, the slot back to its record. */
    public static void parkMainTaskInSlotRollback(AppInfo.ResolvedTask mainTask, SlotRecord record, xihztx moved,
            SlotTaskCoordinator coordinator, boolean wasMain, xihztx rolledBack, int slotIndex,
            DisplaySlotState.Ready ready, Object target, TaskLayout layout) {
        if (rolledBack.element) return;
        rolledBack.element = true;
        if (moved.element) moveTask(mainTask.getTaskId(), layout);
        coordinator.restore(record);
        synchronized (coordinator) {
            if (record == null) {
                coordinator.slotStates.set(slotIndex, ready);
                coordinator.slotPackages.set(slotIndex, null);
            }
        }
        if (wasMain) {
            TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, mainTask.getPackageName(),
                    ExtraFlags.INSTANCE.currentGeometry(), null, 4, null);
        }
        Logger.instance.info("workspace", "Park in slot rolled back slot=" + slotIndex + " target=" + target);
    }

    /** Undoes parkMainOnRotated: the main task back where it stood if it moved, and main again if it was. */
    public static void parkMainOnRotatedRollback(AppInfo.ResolvedTask task, SlotTaskCoordinator coordinator,
            xihztx moved, Object target, TaskLayout layout, boolean wasMain, xihztx rolledBack) {
        if (rolledBack.element) return;
        rolledBack.element = true;
        if (moved.element) moveTask(task.getTaskId(), layout);
        if (wasMain) {
            TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, task.getPackageName(),
                    ExtraFlags.INSTANCE.currentGeometry(), null, 4, null);
        }
        Logger.instance.info("workspace", "Park on rotated rolled back taskId=" + task.getTaskId() + " target=" + target);
    }

    /** A task's display, bounds (null keeps them) and windowing mode. */
    public static final class TaskLayout {
        public final int displayId;
        public final Rect bounds;
        public final int windowingMode;

        public TaskLayout(int displayId, Rect bounds, int windowingMode) {
            this.displayId = displayId;
            this.bounds = bounds;
            this.windowingMode = windowingMode;
        }

        @Override
        public String toString() {
            return "TaskLayout(displayId=" + displayId + ", bounds=" + bounds + ", windowingMode=" + windowingMode + ')';
        }
    }

    /** What one slot held: its package and state. */
    public static final class SlotRecord {
        public final int slot;
        public final String packageName;
        public final DisplaySlotState state;

        public SlotRecord(int slot, String packageName, DisplaySlotState state) {
            this.slot = slot;
            this.packageName = packageName;
            this.state = state;
        }
    }

    /** A pane's bounds on its slot display. */
    public static final class PaneBounds {
        public final Rect bounds;

        public PaneBounds(Rect bounds) {
            this.bounds = bounds;
        }
    }

    /** One app to open: its package, the intent, and the window it goes to (MAIN or a slot index). */
    public static final class LaunchRequest {
        public final String packageName;
        public final Intent intent;
        public int slot;
        public boolean started;

        public LaunchRequest(String packageName, Intent intent, int slot) {
            this.packageName = packageName;
            this.intent = intent;
            this.slot = slot;
        }
    }
}
