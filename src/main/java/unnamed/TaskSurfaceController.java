package unnamed;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SystemUI's owner of the task leashes that were moved into the main pane: it keeps each owned task's leash and the
 * transform that fits it into the pane, follows the shell transitions those tasks take part in, and writes the
 * transform back when a transition (which resets leashes) finishes.
 */
public final class TaskSurfaceController {
    public static final TaskSurfaceController INSTANCE = new TaskSurfaceController();
    public static final TaskSurfaceController instance = INSTANCE;
    /** A tracked transition that never finished is dropped after this long. */
    public static final long STALE_TRANSITION_MS = 10000L;

    public final Map<Integer, OwnedTask> owned = new ConcurrentHashMap<>();
    public final Map<Object, TrackedTransition> transitions = new ConcurrentHashMap<>();
    public final Map<String, PendingBind> pendingBinds = new ConcurrentHashMap<>();
    public final Set<Integer> gone = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final Set<Integer> awaitingDefaultDisplay = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Tasks the shell's task organizer reported, with their package ("" when unknown). */
    public final Map<Integer, String> appeared = new ConcurrentHashMap<>();
    /** The leash the shell handed over with each task, kept until the task vanishes. */
    public final Map<Integer, SurfaceControl> leashes = new ConcurrentHashMap<>();
    /** Recents transitions playing now, with the time each started. */
    public final Map<Object, Long> recentsTransitions = new ConcurrentHashMap<>();
    /** Set by the main presenter: startup runs while HOME has no module scaling the desktop. */
    public volatile boolean startupActive;
    /** The presented HOME task, or -1 when the foreground task is not HOME. */
    public volatile int ownerTask = -1;

    public final void setStartupActive(boolean active) {
        startupActive = active;
    }

    public final void setOwnerTask(int taskId) {
        ownerTask = taskId;
    }

    public final boolean hasAppearedInShell(int taskId) {
        return appeared.containsKey(taskId);
    }

    /** A launch of the task's package was asked for and its bind is still waiting (the task existed already). */
    public final boolean isLaunchPending(int taskId) {
        String packageName = appeared.get(taskId);
        PendingBind bind = packageName != null ? pendingBinds.get(packageName) : null;
        return bind != null && SystemClock.uptimeMillis() <= bind.expiresAt;
    }

    public final boolean isRecentsActive() {
        return !recentsTransitions.isEmpty();
    }

    /** A recents transition starts playing; it counts until it finishes or goes stale. */
    public final void trackRecents(Object token) {
        recentsTransitions.put(token, SystemClock.uptimeMillis());
    }

    /** True while any task's surface is owned here. */
    public final boolean isEnabled() {
        return !owned.isEmpty();
    }

    public final boolean isTaskOwned(int taskId) {
        return owned.containsKey(taskId);
    }

    /** The owned task's leash, else the one the shell handed over with the task. */
    public final SurfaceControl getLeash(int taskId) {
        OwnedTask task = owned.get(taskId);
        return task != null ? task.leash : leashes.get(taskId);
    }

    public final boolean isTaskGone(int taskId) {
        return gone.contains(taskId);
    }

    public final boolean isAwaitingDefaultDisplay(int taskId) {
        return awaitingDefaultDisplay.contains(taskId);
    }

    /**
     * Expects the next task of packageName to be fitted with geometry: the shell's task organizer hands its leash to
     * {@link #onTaskAppeared} within timeoutMs.
     */
    public final void bindTaskSurface(String packageName, WorkspaceGeometry geometry, Long timeoutMs) {
        if (packageName == null || geometry == null) return;
        pendingBinds.put(packageName, new PendingBind(geometry, SystemClock.uptimeMillis() + timeoutMs));
    }

    /** Kotlin defaults: bit 4 timeoutMs=3000. */
    public static void bindTaskSurface$default(TaskSurfaceController controller, String packageName,
            WorkspaceGeometry geometry, Long timeoutMs, int mask, Object marker) {
        controller.bindTaskSurface(packageName, geometry, (mask & 4) != 0 ? Long.valueOf(3000L) : timeoutMs);
    }

    /** A task's leash became known and is kept; the task is owned when a bind for its package is pending. */
    public final boolean onTaskAppeared(int taskId, String packageName, SurfaceControl leash, int displayWidth,
            int displayHeight) {
        gone.remove(taskId);
        appeared.put(taskId, packageName != null ? packageName : "");
        if (leash != null) leashes.put(taskId, leash);
        PendingBind bind = packageName != null ? pendingBinds.remove(packageName) : null;
        if (bind == null || SystemClock.uptimeMillis() > bind.expiresAt) {
            return false;
        }
        own(taskId, leash, fitTransform(bind.geometry, displayWidth, displayHeight));
        return true;
    }

    public final void own(int taskId, SurfaceControl leash, LeashTransform transform) {
        owned.put(taskId, new OwnedTask(taskId, leash, transform));
        awaitingDefaultDisplay.remove(taskId);
    }

    /** Gives a task back: it is moving to the default display and must not be fitted meanwhile. */
    public final void release(int taskId, boolean toDefaultDisplay) {
        owned.remove(taskId);
        if (toDefaultDisplay) {
            awaitingDefaultDisplay.add(taskId);
        }
    }

    public final void onTaskVanished(int taskId) {
        owned.remove(taskId);
        awaitingDefaultDisplay.remove(taskId);
        appeared.remove(taskId);
        leashes.remove(taskId);
        gone.add(taskId);
    }

    /** Hooks the shell's task organizer: each task's leash goes to onTaskAppeared, its end to onTaskVanished. */
    public final void hookTaskOrganizer(XposedModule module, ClassLoader classLoader) {
        try {
            Class<?> organizer = classLoader.loadClass("com.android.wm.shell.ShellTaskOrganizer");
            module.hook(organizer.getDeclaredMethod("onTaskAppeared", ActivityManager.RunningTaskInfo.class,
                    SurfaceControl.class)).intercept(new TaskOrganizerHook());
            module.hook(organizer.getDeclaredMethod("onTaskVanished", ActivityManager.RunningTaskInfo.class))
                    .intercept(new TaskOrganizerHook());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** After the shell has taken the task: hands its leash and size on, or reports it gone. */
    public static final class TaskOrganizerHook implements XposedInterface.Hooker {
        @Override
        public Object intercept(XposedInterface.Chain chain) {
            Object result = chain.proceed();
            ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo) chain.getArg(0);
            if (chain.getArgs().size() < 2) {
                INSTANCE.onTaskVanished(info.taskId);
                return result;
            }
            Rect bounds = info.getConfiguration().windowConfiguration.getBounds();
            String packageName = info.baseActivity != null ? info.baseActivity.getPackageName() : null;
            INSTANCE.onTaskAppeared(info.taskId, packageName, (SurfaceControl) chain.getArg(1), bounds.width(),
                    bounds.height());
            return result;
        }
    }

    /**
     * The transform that fits a full-display surface into the main pane: the inverse of the transitions' rect rule,
     * which maps the screen onto the display the pane shows.
     */
    public static LeashTransform fitTransform(WorkspaceGeometry geometry, int width, int height) {
        Rect screen = TransitionHooker.INSTANCE.scaleRectToDisplay(new Rect(0, 0, width, height), geometry);
        float scale = screen.width() > 0 ? width / (float) screen.width() : 1.0F;
        return new LeashTransform(-screen.left * scale, -screen.top * scale, scale, new Rect(0, 0, width, height));
    }

    /** A shell transition starts playing; the owned tasks among taskIds get their transform back when it ends. */
    public final void trackTransition(Object token, Set<Integer> taskIds) {
        Set<Integer> mine = new HashSet<>();
        for (Integer taskId : taskIds) {
            if (taskId != null && owned.containsKey(taskId)) {
                mine.add(taskId);
            }
        }
        if (!mine.isEmpty()) {
            transitions.put(token, new TrackedTransition(mine, SystemClock.uptimeMillis()));
        }
    }

    /** The transition finished: its owned tasks' transforms are applied at once. */
    public final void restoreTransition(Object token) {
        recentsTransitions.remove(token);
        TrackedTransition tracked = transitions.remove(token);
        if (tracked == null) return;
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        write(tracked.taskIds, transaction, false);
        transaction.apply();
    }

    /** Before the shell dispatches a transition, transitions that never finished are forgotten. */
    public final void beforeTransitionDispatch() {
        long now = SystemClock.uptimeMillis();
        transitions.values().removeIf(tracked -> now - tracked.startedAt > STALE_TRANSITION_MS);
        recentsTransitions.values().removeIf(startedAt -> now - startedAt > STALE_TRANSITION_MS);
    }

    /**
     * Writes the owned transforms of the transition's tasks (of every owned task when the token was not tracked)
     * into transaction, to land with it. keepRoot leaves the position and scale to the root override and restores
     * only visibility and crop.
     */
    public final void applyLeashTransaction(Object token, SurfaceControl.Transaction transaction, boolean keepRoot) {
        TrackedTransition tracked = transitions.remove(token);
        write(tracked != null ? tracked.taskIds : owned.keySet(), transaction, keepRoot);
    }

    /** Kotlin defaults: bit 4 keepRoot=false. */
    public static void applyLeashTransactionDefault(TaskSurfaceController controller, Object token,
            SurfaceControl.Transaction transaction, boolean keepRoot, int mask, Object marker) {
        controller.applyLeashTransaction(token, transaction, (mask & 4) != 0 ? false : keepRoot);
    }

    public final void write(Set<Integer> taskIds, SurfaceControl.Transaction transaction, boolean keepRoot) {
        for (Integer taskId : taskIds) {
            OwnedTask task = owned.get(taskId);
            if (task == null || task.leash == null || !task.leash.isValid()) continue;
            LeashTransform transform = task.transform;
            if (!keepRoot) {
                transaction.setPosition(task.leash, transform.x, transform.y);
                transaction.setScale(task.leash, transform.scale, transform.scale);
            }
            transaction.setWindowCrop(task.leash, transform.crop);
            transaction.show(task.leash);
        }
    }

    /** The owned tasks whose fitted bounds hold the raw point, for the touch log. */
    public final String describeTasksAt(float x, float y) {
        Map<Integer, String> hits = new LinkedHashMap<>();
        for (OwnedTask task : owned.values()) {
            LeashTransform t = task.transform;
            float left = t.x;
            float top = t.y;
            float right = left + t.crop.width() * t.scale;
            float bottom = top + t.crop.height() * t.scale;
            if (x >= left && x < right && y >= top && y < bottom) {
                hits.put(task.taskId, "[" + (int) left + "," + (int) top + "," + (int) right + "," + (int) bottom + "]");
            }
        }
        return "ownedTasks=" + hits;
    }

    /**
     * A screenshot of the layer, scaled: the platform's hidden ScreenCapture.captureLayers, reached by reflection;
     * null where the platform has none.
     */
    public final Bitmap captureBitmap(SurfaceControl layer, Rect crop, float scale) {
        if (layer == null) return null;
        try {
            Class<?> capture = Class.forName("android.window.ScreenCapture");
            Method captureLayers = capture.getMethod("captureLayers", SurfaceControl.class, Rect.class, float.class);
            Object buffer = captureLayers.invoke(null, layer, crop, scale);
            if (buffer == null) return null;
            return (Bitmap) buffer.getClass().getMethod("asBitmap").invoke(buffer);
        } catch (Throwable e) {
            Logger.instance.warn("task_surface", "Layer capture unavailable", e);
            return null;
        }
    }

    public static final class LeashTransform {
        public final float x;
        public final float y;
        public final float scale;
        public final Rect crop;

        public LeashTransform(float x, float y, float scale, Rect crop) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.crop = crop;
        }
    }

    public static final class OwnedTask {
        public final int taskId;
        public final SurfaceControl leash;
        public final LeashTransform transform;

        public OwnedTask(int taskId, SurfaceControl leash, LeashTransform transform) {
            this.taskId = taskId;
            this.leash = leash;
            this.transform = transform;
        }
    }

    public static final class TrackedTransition {
        public final Set<Integer> taskIds;
        public final long startedAt;

        public TrackedTransition(Set<Integer> taskIds, long startedAt) {
            this.taskIds = taskIds;
            this.startedAt = startedAt;
        }
    }

    public static final class PendingBind {
        public final WorkspaceGeometry geometry;
        public final long expiresAt;

        public PendingBind(WorkspaceGeometry geometry, long expiresAt) {
            this.geometry = geometry;
            this.expiresAt = expiresAt;
        }
    }
}
