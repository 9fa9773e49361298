/*
 * Hooks MIUI shell classes to follow small-window tasks. On onTaskAppeared or onTaskModeChanged,
 * TaskAppearedHook calls rememberTask, which stores the task-info object in the static
 * scaleByTaskId map under its task id. On onTaskVanished(int), TaskVanishedHook removes that
 * entry. On MiuiDecorationDot.addWindow, AddWindowHook calls raiseMenuTask. It looks up the
 * remembered info for the decoration's task and lifts the new window's surface above that task's
 * leash. getFreeformScale reads the scale from the same stored objects, so both readers see a task
 * only after an appear or mode-change hook has stored it.
 */
package unnamed;

import android.app.ActivityManager;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks MIUI small-window task infos by task id and raises the small-window menu above its task.
 */

public final class FreeformScaleHooks {

    /**
     * This singleton is passed to the static accessors that the hook classes call.
     */
    public static final FreeformScaleHooks INSTANCE = new FreeformScaleHooks();

    /**
     * The values are the MIUI task-info objects themselves, not scales; the scale and the leash
     * are read from them by reflection on demand.
     */
    public static final ConcurrentHashMap<Integer, Object> scaleByTaskId =
            new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<Integer, Object> getScaleMap() {
        return scaleByTaskId;
    }

    /**
     * Static bridges that let the hook classes reach the instance methods.
     */
    public static final void accessRaiseMenuTask(FreeformScaleHooks hooks, Object repo, Object windowView)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        hooks.raiseMenuTask(repo, windowView);
    }

    public static final void accessRememberTask(FreeformScaleHooks hooks, Object taskInfo) {
        hooks.rememberTask(taskInfo);
    }

    /**
     * Returns null when the task was never remembered, when the info has no public
     * getFreeformScale, when the call throws, or when the result is not a boxed Float.
     */
    public final Float getFreeformScale(int taskId) {
        Object info = scaleByTaskId.get(taskId);
        if (info == null) return null;
        Float scale;
        try {
            Method method = info.getClass().getMethod("getFreeformScale");
            Object result = method.invoke(info);
            scale = (result instanceof Float) ? (Float) result : null;
        } catch (Throwable ignored) {
            scale = null;
        }
        // Only finite, positive scales are usable.
        if (scale != null && Float.isFinite(scale) && scale > 0.0F) {
            return scale;
        }
        return null;
    }

    /**
     * Any failure, such as a class missing from this shell build, is rethrown unchanged through
     * sneakyThrow. Hooks installed before the failure are not undone here.
     */
    public final void hookFreeformScales(XposedModule module, ClassLoader classLoader) {
        try {
            Class<?> repo = classLoader.loadClass("com.android.wm.shell.multitasking.miuifreeform" +
                    ".MiuiFreeformModeTaskRepository");
            Class<?> taskInfo = classLoader.loadClass("com.android.wm.shell.multitasking.common" +
                    ".taskmanager.MiuiFreeformModeTaskInfo");

            for (Method method : repo.getDeclaredMethods()) {
                boolean taskLifecycle = method.getName().equals("onTaskAppeared")
                        || method.getName().equals("onTaskModeChanged");
                // A method with no parameters gives null from firstOrNull and is skipped.
                // Otherwise the first parameter must be exactly the task-info class.
                if (!taskLifecycle || !taskInfo.equals(ArrayOps.firstOrNull(method.getParameterTypes()))) {
                    continue;
                }
                method.setAccessible(true);
                module.hook(method).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker
                        ("freeform_scales", new TaskAppearedHook()));
            }

            for (Method method : repo.getDeclaredMethods()) {
                // Only the exact single-int signature matches, so the first argument
                // TaskVanishedHook reads is the int task id.
                if (method.getName().equals("onTaskVanished") && Arrays.equals(method
                        .getParameterTypes(), new Class<?>[]{int.class})) {
                    method.setAccessible(true);
                    module.hook(method).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker
                            ("freeform_scales", new TaskVanishedHook()));
                }
            }
            Logger.instance.info("floating_pass_through", "Following MIUI small-window scales");

            // Raise the small-window menu once its window is added.
            Class<?> dot = classLoader.loadClass("com.android.wm.shell.multitasking.miuimultiwinswitch" +
                    ".miuiwindowdecor.decoration.MiuiDecorationDot");
            for (Method method : dot.getDeclaredMethods()) {
                // Every overload named addWindow is hooked, whatever its parameters.
                if (method.getName().equals("addWindow")) {
                    method.setAccessible(true);
                    module.hook(method).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker
                            ("freeform_scales", new AddWindowHook()));
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Walks from the runtime class up through its superclasses and reads the first declared field
     * named taskId or mTaskId. Subclass fields are checked before inherited ones. If no field is
     * found or the read throws, the info is dropped. A repeated id overwrites the earlier entry.
     */
    public final void rememberTask(Object taskInfo) {
        Integer taskId;
        try {
            Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(taskInfo.getClass(),
                    given -> getSuperclassOf((Class<?>) given)), given -> getDeclaredFieldsOf((Class<?>) given))
                    .iterator();
            Field field = null;
            while (iterator.hasNext()) {
                Field candidate = (Field) iterator.next();
                if (candidate.getName().equals("taskId") || candidate.getName().equals("mTaskId")) {
                    field = candidate;
                    break;
                }
            }
            if (field != null) {
                field.setAccessible(true);
                taskId = field.getInt(taskInfo);
            } else {
                taskId = null;
            }
        } catch (Throwable ignored) {
            taskId = null;
        }
        if (taskId != null) scaleByTaskId.put(taskId, taskInfo);
    }

    /**
     * Returning null for classes without mRunningTaskInfo lets mapNotNull skip them during the
     * superclass walk.
     */
    public static Field findTaskInfoField(Class<?> type) {
        try {
            return type.getDeclaredField("mRunningTaskInfo");
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Finds the nearest class in the given object's hierarchy that declares mRunningTaskInfo and
     * reads its task id. It then fetches the remembered MIUI info's leash and the window view's
     * surface, and layers the surface relative to the leash in one applied transaction.
     */
    public final void raiseMenuTask(Object repo, Object windowView) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Field field = (Field) SequenceOps.firstOrNull(SequenceOps.mapNotNull(Sequences.generateSeededSequence
                (repo.getClass(), given -> getParentClassOf((Class<?>) given)),
                given -> findTaskInfoField((Class<?>) given)));

        // If no class declares the field, field is null and the exception reaches AddWindowHook,
        // which logs it.
        field.setAccessible(true);

        ActivityManager.RunningTaskInfo info = (ActivityManager.RunningTaskInfo) field.get(repo);
        Object freeformTaskInfo = scaleByTaskId.get(info.taskId);
        if (freeformTaskInfo == null) {
            // Tasks that no appear or mode-change hook has recorded are left unchanged.
            Checks.check("task ", info.taskId, " not seen");
            return;
        }
        SurfaceControl leash = (SurfaceControl) freeformTaskInfo.getClass().getMethod
                ("getLeash").invoke(freeformTaskInfo);
        SurfaceControl windowSurface = (SurfaceControl) windowView.getClass().getMethod
                ("getWindowSurface").invoke(windowView);

        Method setRelativeLayer = SurfaceControl.Transaction.class.getMethod("setRelativeLayer",
                SurfaceControl.class, SurfaceControl.class, int.class);
        // try-with-resources closes the transaction, so apply has to be called inside the block.
        try (SurfaceControl.Transaction tx = new SurfaceControl.Transaction()) {
            // A positive relative layer places the window surface above the task leash. The large
            // value keeps it above other surfaces layered on the same leash with smaller values.
            setRelativeLayer.invoke(tx, windowSurface, leash, 1_000_000);
            tx.apply();
        }
        Logger.instance.info("floating_pass_through", "Raised the small-window " +
                "menu task=" + (info).taskId);
    }

    public static Class<?> getSuperclassOf(Class<?> klass) {
        return klass.getSuperclass();
    }

    public static Class<?> getParentClassOf(Class<?> c) {
        return c.getSuperclass();
    }

    /**
     * Declared fields include private ones but not inherited ones; that is why rememberTask walks
     * the superclasses itself.
     */
    public static ElementIterable getDeclaredFieldsOf(Class<?> klass) {
        return ArrayOps.asSequence(klass.getDeclaredFields());
    }

    /**
     * The unchecked cast to an erased T lets checked reflection exceptions escape without being
     * wrapped or declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
