package unnamed;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceControl;
import android.window.WindowContainerToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks as the window manager reports them now (all displays, topmost first), each read into a ResolvedTask.
 * Nothing is cached: every call asks again.
 */
public final class AppInfo {
    public static final int MAX_TASKS = 64;
    public final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    public final List<ResolvedTask> getAllTasks() {
        List<ResolvedTask> tasks = new ArrayList<>();
        List<ActivityManager.RunningTaskInfo> infos;
        try {
            infos = ActivityTaskManager.getInstance().getTasks(MAX_TASKS, false, false, -1);
        } catch (Throwable e) {
            Logger.instance.warn("task_repository", "Task list unavailable", e);
            return tasks;
        }
        if (infos == null) return tasks;
        for (int i = 0; i < infos.size(); i++) {
            tasks.add(new ResolvedTask(infos.get(i), i));
        }
        return tasks;
    }

    public final ResolvedTask findTask(int taskId) {
        for (ResolvedTask task : getAllTasks()) {
            if (task.getTaskId() == taskId) return task;
        }
        return null;
    }

    /** The topmost visible task of display 0. */
    public final ResolvedTask getForegroundTask() {
        return getTopTask(0);
    }

    public final ResolvedTask getTopTask(int displayId) {
        for (ResolvedTask task : getAllTasks()) {
            if (task.getDisplayId() == displayId && task.isOnScreen()) return task;
        }
        return null;
    }

    /** The task in front of the user: the foreground task of display 0. */
    public final ResolvedTask resolveTask() {
        return getForegroundTask();
    }

    /** One task: its id, display, component, bounds, modes and z-order depth (0 is the topmost). */
    public static final class ResolvedTask {
        public final int taskId;
        public final int displayId;
        public final ComponentName component;
        public final Rect bounds;
        public final int windowingMode;
        public final int activityType;
        public final boolean visible;
        public final boolean running;
        public final int depth;
        public final WindowContainerToken token;

        public ResolvedTask(ActivityManager.RunningTaskInfo info, int depth) {
            this.taskId = info.taskId;
            this.displayId = info.displayId;
            this.component = info.topActivity != null ? info.topActivity : info.baseActivity;
            Rect taskBounds = info.getConfiguration() != null
                    ? info.getConfiguration().windowConfiguration.getBounds() : null;
            this.bounds = taskBounds != null ? new Rect(taskBounds) : new Rect();
            this.windowingMode = info.getWindowingMode();
            this.activityType = info.getActivityType();
            this.visible = info.isVisible();
            this.running = info.isRunning;
            this.depth = depth;
            this.token = info.token;
        }

        public final int getTaskId() {
            return taskId;
        }

        public final int getDisplayId() {
            return displayId;
        }

        public final ComponentName getComponent() {
            return component;
        }

        public final String getPackageName() {
            return component != null ? component.getPackageName() : null;
        }

        public final Rect getBounds() {
            return bounds;
        }

        public final int getWindowingMode() {
            return windowingMode;
        }

        public final int getActivityType() {
            return activityType;
        }

        public final int getDepth() {
            return depth;
        }

        public final boolean isVisible() {
            return visible;
        }

        /** The visible flag as the window manager reported it. */
        public final boolean isVisibleFlag() {
            return visible;
        }

        /** Running and visible: the task shows on its display now. */
        public final boolean isOnScreen() {
            return running && visible;
        }

        /** Pinned (2) and freeform (5) tasks float above the panes. */
        public final boolean isFloating() {
            return windowingMode == 2 || windowingMode == 5;
        }

        /** The runtime holds the task's leash. */
        public final boolean isTracking() {
            return TaskSurfaceController.instance.isTaskOwned(taskId);
        }

        public final SurfaceControl getLeash() {
            return TaskSurfaceController.instance.getLeash(taskId);
        }
    }
}
