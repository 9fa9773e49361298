/*
 * Installs hooks on the WM Shell Transitions class and holds the reflection helpers those hooks
 * share. hookTransitions wires playTransition to IdleBridgeHook, onFinish to
 * TransitionRestoreHook, each matching dispatchTransition to TransitionLogHook, and then
 * requestStartTransition to RequestStartHook. The static shellInstance and idleDispatcher are set
 * by bindIdleExecutor, which IdleBridgeHook calls on each playTransition, and are read by
 * enqueueIdle, so enqueueIdle returns false until a bind has succeeded. An enqueued action travels
 * from the Shell's main executor into runOnIdle and then to a post on the process main looper. The
 * getter helpers turn reflective failures into null, so callers check types rather than catch.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import kotlin.text.StringsKt;

/*
 * Hooks on the WM Shell Transitions class, plus an idle bridge that runs
 * callbacks through the Shell's main executor once it is idle.
 */
public final class ShellTransitionHooks {

    /**
     * Last Shell bound; it is set only after the dispatcher is built, so a bind that throws leaves
     * it unchanged and the next playTransition retries.
     */
    public static Object shellInstance;
    /**
     * Volatile so that a dispatcher written by the hook's thread is visible to enqueueIdle running
     * on another thread.
     */
    public static volatile IdleDispatch idleDispatcher;
    public static final ShellTransitionHooks INSTANCE = new ShellTransitionHooks();

    public static void runIdleCallback(Action action) {
        action.invoke();
    }

    /**
     * Hops onto the Shell's main executor first, so runOnIdle is called through that executor
     * rather than on the caller's thread.
     */
    public static UnitValue dispatchIdle(Executor executor, Method runOnIdle, Object shell, Runnable runnable) {
        executor.execute(() -> invokeIdle(runOnIdle, shell, runnable));
        return UnitValue.INSTANCE;
    }

    /*
     * Queues the callback with the Shell's runOnIdle; if that call fails the
     * callback runs right away so the launch is not held up.
     */
    public static void invokeIdle(Method runOnIdle, Object shell, Runnable callback) {
        Object result;
        try {
            // Method.invoke wraps an exception thrown by runOnIdle in InvocationTargetException,
            // which the Throwable catch also takes.
            result = Outcome.wrap(runOnIdle.invoke(shell, callback));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable throwable = Outcome.exceptionOrNull(result);
        if (throwable != null) {
            Logger.instance.warn("shell_transition", "Native idle callback unavailable; continuing launch", throwable);
            // The fallback runs the callback on the executor's thread at once; for enqueueIdle's
            // callback that is only a post to the main looper, so the action still runs there,
            // just without waiting for idle.
            callback.run();
        }
    }

    /**
     * Returns null at Object, and for interfaces and primitives, which ends the class walk in
     * readPrivateField.
     */
    public static Class superclassOf(Class type) {
        return type.getSuperclass();
    }

    public static void postIdle(Handler handler, Action action) {
        handler.post(() -> runIdleCallback(action));
    }

    public static void logTransitionDefaults(ShellTransitionHooks hooks, Object transition, Object token, String label,
            int mask, Object marker) {
        // Bit 4 of mask replaces the label with "handler"; TransitionLogHook passes 4 with a null
        // label, so its lines read "handler=...".
        hooks.logTransition(transition, token, (mask & 4) != 0 ? "handler" : label);
    }

    public static final Object readFieldOf(ShellTransitionHooks hooks, Object target, String name)
            throws IllegalAccessException {
        return hooks.readPrivateField(target, name);
    }

    public static final void applyTransform(ShellTransitionHooks hooks, Object transition,
            SurfaceControl.Transaction transaction) {
        hooks.applyStatusBarTransform(transition, transaction);
    }

    /*
     * Short description of a transition change: mode/task/start>end/package,
     * or the leash name when the change has no task.
     */
    public static CharSequence describeTransition(Object change) {
        // A null change prints as "?", so the join in logTransition needs no null check.
        if (change == null) {
            return "?";
        }
        ShellTransitionHooks hooks = INSTANCE;
        Object taskInfo = hooks.invokeNoArg(change, "getTaskInfo");
        ActivityManager.RunningTaskInfo task;
        if (taskInfo instanceof ActivityManager.RunningTaskInfo) {
            task = (ActivityManager.RunningTaskInfo) taskInfo;
        } else {
            task = null;
        }
        Object mode = hooks.invokeNoArg(change, "getMode");
        String packageName = "-";
        // A missing task shows "-" for the id, and failed getters print as "null" through string
        // concatenation; for example mode 1, task 42, displays 0 and 0, no base activity and top
        // package p give "1/42/0>0/p".
        Object taskId = task != null ? Integer.valueOf(task.taskId) : "-";
        Object startDisplay = hooks.invokeNoArg(change, "getStartDisplayId");
        Object endDisplay = hooks.invokeNoArg(change, "getEndDisplayId");
        String summary = mode + "/" + taskId + "/" + startDisplay + ">" + endDisplay;
        if (task != null) {
            ComponentName baseActivity = task.baseActivity;
            String basePackage;
            // The package comes from baseActivity, then topActivity, and otherwise stays "-".
            if (baseActivity != null && (basePackage = baseActivity.getPackageName()) != null) {
                packageName = basePackage;
            } else {
                String topPackage = null;
                ComponentName topActivity = task.topActivity;
                if (topActivity != null) {
                    topPackage = topActivity.getPackageName();
                }
                if (topPackage != null) {
                    packageName = topPackage;
                }
            }
            return new StringBuilder(summary).append("/").append(packageName).toString();
        }
        // Non-task changes end with their trimmed leash name instead of a package.
        String leashName = hooks.leashName(change);
        return new StringBuilder(summary).append("/").append(leashName).toString();
    }

    public static final Object callGetter(ShellTransitionHooks hooks, Object target, String name) {
        return hooks.invokeNoArg(target, name);
    }

    /*
     * Calls a public no-argument method by name; returns null when the call fails.
     */
    public final Object invokeNoArg(Object target, String name) {
        Object result;
        try {
            // getMethod finds only public methods, inherited ones included; a missing method, an
            // access error or a throwing getter all give null, as does a getter that returns null.
            result = Outcome.wrap(target.getClass().getMethod(name).invoke(target));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return !Outcome.isFailure(result) ? result : null;
    }

    public final String leashName(Object change) {
        Object leashValue = invokeNoArg(change, "getLeash");
        SurfaceControl leash;
        if (leashValue instanceof SurfaceControl) {
            leash = (SurfaceControl) leashValue;
        } else {
            leash = null;
        }
        String text;
        if (leash != null) {
            text = leash.toString();
        } else {
            text = null;
        }
        // Takes the text after "name=" (or "?" if there is none), cuts it at the first ")" and
        // keeps at most 60 characters; "Surface(name=Leash)/x" yields "Leash", and no leash yields
        // "?".
        return StringSlices.take(StringHelpers.substringBefore$default(
                StringsKt.substringAfter(text == null ? "" : text, "name=", "?"), ")", null, 2, null), 60);
    }

    public final boolean hasFlag(int flags) {
        // True when bit 0x100 is set: 0x300 gives true, 0x200 gives false.
        return (flags & 0x100) != 0;
    }

    /*
     * Reads a declared field by name, searching the class and its superclasses.
     */
    public final Object readPrivateField(Object target, String name) throws IllegalAccessException {
        // Walks from the runtime class upward, so the first class declaring the name wins and a
        // subclass field hides a same-named superclass field.
        Iterator iterator = Sequences.generateSeededSequence(target.getClass(), type -> superclassOf((Class) type)).iterator();
        Field field;
        do {
            if (!iterator.hasNext()) {
                field = null;
                break;
            }
            Field[] declaredFields = ((Class) iterator.next()).getDeclaredFields();
            int length = declaredFields.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    field = null;
                    break;
                }
                field = declaredFields[i];
                if (Equality.same(field.getName(), name)) {
                    break;
                }
                i++;
            }
        } while (field == null);
        // setAccessible lets private fields be read; null is returned both when no class declares
        // the field and when its value is null.
        if (field != null) {
            field.setAccessible(true);
            return field.get(target);
        }
        return null;
    }

    /*
     * Caches a dispatcher that runs on the Shell's main executor and queues
     * callbacks with the Shell's runOnIdle.
     */
    public final void bindIdleExecutor(Object shell) throws IllegalAccessException, NoSuchMethodException {
        // Identity check: the same Shell object is not inspected again, while a different one
        // replaces the previous binding.
        if (shellInstance == shell) {
            return;
        }
        Object mainExecutor = null;
        Object result;
        try {
            result = Outcome.wrap(shell.getClass().getMethod("getMainExecutor").invoke(shell));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        // Prefers a public getMainExecutor and falls back to the mMainExecutor field when that
        // call fails or returns null.
        if (!Outcome.isFailure(result)) {
            mainExecutor = result;
        }
        if (mainExecutor == null) {
            mainExecutor = readPrivateField(shell, "mMainExecutor");
        }
        // A value that is not an Executor makes this cast throw before any static state changes,
        // so an earlier binding, if any, stays in place.
        Executor executor = (Executor) mainExecutor;
        // getMethod needs a public runOnIdle(Runnable); without one NoSuchMethodException
        // propagates to IdleBridgeHook, which logs it.
        Method runOnIdle = shell.getClass().getMethod("runOnIdle", Runnable.class);
        // The dispatcher captures executor, method and Shell, so later dispatches need no
        // reflective lookups.
        idleDispatcher = task -> dispatchIdle(executor, runOnIdle, shell, (Runnable) task);
        shellInstance = shell;
    }

    public final void hookTransitions(XposedModule xposedModule, ClassLoader classLoader) {
        try {
            Method[] declaredMethods = classLoader.loadClass("com.android.wm.shell.transition.Transitions")
                    .getDeclaredMethods();
            Method m = null;
            Method playTransitionMethod = null;
            // Takes the first single-parameter playTransition and the first two-parameter onFinish
            // whose first parameter is IBinder; other overloads are ignored.
            for (Method method : declaredMethods) {
                if (Equality.same(method.getName(), "playTransition") && method.getParameterCount() == 1) {
                    playTransitionMethod = method;
                    break;
                }
            }
            for (Method method2 : declaredMethods) {
                if (Equality.same(method2.getName(), "onFinish") && method2.getParameterCount() == 2
                        && Equality.same(method2.getParameterTypes()[0], IBinder.class)) {
                    m = method2;
                    break;
                }
            }
            // Both hooks are installed together or neither is; a missing signature is logged with
            // the candidate methods of that name.
            if (playTransitionMethod != null && m != null) {
                xposedModule.hook(playTransitionMethod).intercept(new IdleBridgeHook());
                xposedModule.hook(m).intercept(new TransitionRestoreHook());
            } else {
                if (playTransitionMethod == null) {
                    Logger.warn$default(Logger.instance, "shell_transition",
                            "playTransition signature missing: "
                                    + MethodSignatures.describeMethods(declaredMethods, "playTransition"),
                            null, 4, null);
                }
                if (m == null) {
                    Logger.warn$default(Logger.instance, "shell_transition",
                            "onFinish signature missing: " + MethodSignatures.describeMethods(declaredMethods, "onFinish"),
                            null, 4, null);
                }
            }
            ArrayList<Method> list = new ArrayList<>();
            // Every dispatchTransition overload with a TransitionInfo parameter anywhere in its
            // list is hooked, not just the first.
            for (Method e : declaredMethods) {
                if (!Equality.same(e.getName(), "dispatchTransition")) {
                    continue;
                }
                Class[] parameterTypes = e.getParameterTypes();
                for (Class clazz : parameterTypes) {
                    if (Equality.same(clazz.getName(), "android.window.TransitionInfo")) {
                        list.add(e);
                        break;
                    }
                }
            }
            if (!list.isEmpty()) {
                for (Method method : list) {
                    method.setAccessible(true);
                    xposedModule.hook(method).intercept(new TransitionLogHook());
                }
                // requestStartTransition is hooked only on this path, after the log hooks, and the
                // method returns right after.
                hookRequestStart(xposedModule, classLoader);
                Logger.instance.info("shell_transition", "Installed transition log methods=" + list.size());
                return;
            }
            // Reached only when no dispatchTransition matched, in which case
            // requestStartTransition is not hooked.
            Requirements.fail("No Transitions.dispatchTransition");
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original exception unchanged, checked ones included,
            // without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /*
     * Posts the action to the main looper once the Shell is idle. Returns
     * false when no dispatcher is bound or it cannot be enqueued.
     */
    public final boolean enqueueIdle(Action action) {
        // Reading the volatile field once keeps the null check and the call on the same
        // dispatcher.
        IdleDispatch dispatch = idleDispatcher;
        if (dispatch == null) {
            return false;
        }
        Handler main = new Handler(Looper.getMainLooper());
        Object result;
        try {
            // The action's path is dispatcher, Shell main executor, runOnIdle, a post to the main
            // looper, then action.invoke; true means the first hop was queued, not that the action
            // ran.
            dispatch.dispatch((Runnable) () -> postIdle(main, action));
            result = Outcome.wrap(Boolean.TRUE);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable throwable = Outcome.exceptionOrNull(result);
        if (throwable != null) {
            Logger.instance.warn("shell_transition", "Unable to enqueue native idle callback", throwable);
            // A failed enqueue returns false; on success the wrapped TRUE is cast back to Boolean
            // below.
            result = Boolean.FALSE;
        }
        return (Boolean) result;
    }

    public final void logTransition(Object transition, Object token, String label) {
        if (transition == null) {
            return;
        }
        Object changesValue = invokeNoArg(transition, "getChanges");
        List changes;
        if (changesValue instanceof List) {
            changes = (List) changesValue;
        } else {
            changes = null;
        }
        // Each change is described by describeTransition and joined with commas; a non-List
        // getChanges gives "changes=[]".
        String joinToString = ListUtils.joinToString(changes == null ? CollectionUtils2.emptyList() : changes, ",",
                null, null, 0, null, ShellTransitionHooks::describeTransition, 30, null);
        Logger instance = Logger.instance;
        Object type = invokeNoArg(transition, "getType");
        // Only the part after the last dot of the token's class name is printed, so a class
        // a.b.Outer$Inner appears as "Outer$Inner", and a null token prints "null".
        String simpleName = token != null
                ? StringHelpers.substringAfterLast$default(token.getClass().getName(), '.', null, 2, null)
                : null;
        // Produces lines such as "type=1 handler=Foo changes=[1/42/0>0/p]".
        instance.info("shell_transition",
                "type=" + type + " " + label + "=" + simpleName + " changes=[" + joinToString + "]");
    }

    /*
     * Keeps status bar layers unscaled at the display offset and applies the
     * magnification scale to the task display area and wallpaper layers.
     */
    public final void applyStatusBarTransform(Object transition, SurfaceControl.Transaction t) {
        // Nothing is changed unless magnification is enabled, the status bar is pinned and
        // ExtraFlags is enabled.
        if (NextepProperties.instance.isMagnificationEnabled() && StatusBarPinner.pinned) {
            ExtraFlags flags = ExtraFlags.INSTANCE;
            if (flags.isEnabled()) {
                WorkspaceGeometry geometry = WorkspaceDesktopBridge.INSTANCE.getGeometry();
                // Geometry comes from the desktop bridge, then from the ExtraFlags fallback; with
                // neither, no layer is touched.
                if (geometry == null) {
                    geometry = flags.fallbackGeometry();
                    if (geometry == null) {
                        return;
                    }
                }
                // A density scale of zero or below skips the whole transform.
                if (!(geometry.getDensityScale() <= 0.0F)) {
                    Object rootCountValue = invokeNoArg(transition, "getRootCount");
                    Integer rootCount;
                    if (rootCountValue instanceof Integer) {
                        rootCount = (Integer) rootCountValue;
                    } else {
                        rootCount = null;
                    }
                    // Roots are probed by index from 0 to getRootCount minus one; a missing count
                    // means no roots and an offset of (0, 0).
                    Iterator iterator = MathUtils.until(0, rootCount != null ? rootCount.intValue() : 0).iterator();
                    // Find the root on the default display.
                    Object root;
                    do {
                        if (!iterator.hasNext()) {
                            root = null;
                            break;
                        }
                        int nextInt = ((kotlin.collections.IntIterator) iterator).nextInt();
                        ShellTransitionHooks hooks = INSTANCE;
                        root = hooks.invokeWithInt(transition, "getRoot", nextInt);
                        // Display 0 is the default display; the first root on it supplies the
                        // offset, and without one x and y stay 0.
                        if (root == null || !Equality.same(hooks.invokeNoArg(root, "getDisplayId"), 0)) {
                            root = null;
                        }
                    } while (root == null);
                    Object offsetValue;
                    Point point;
                    if (root != null && (offsetValue = INSTANCE.invokeNoArg(root, "getOffset")) instanceof Point) {
                        point = (Point) offsetValue;
                    } else {
                        point = null;
                    }
                    int x;
                    if (point != null) {
                        x = point.x;
                    } else {
                        x = 0;
                    }
                    int y;
                    if (point != null) {
                        y = point.y;
                    } else {
                        y = 0;
                    }
                    Object changesValue = invokeNoArg(transition, "getChanges");
                    Iterable changes;
                    if (changesValue instanceof List) {
                        changes = (List) changesValue;
                    } else {
                        changes = null;
                    }
                    int pinned = 0;
                    int magnified = 0;
                    for (Object change : changes == null ? CollectionUtils2.emptyList() : changes) {
                        if (change != null) {
                            ShellTransitionHooks hooks = INSTANCE;
                            // Changes with task info are skipped; only non-task layers are edited
                            // here.
                            if (hooks.invokeNoArg(change, "getTaskInfo") != null) {
                                continue;
                            }
                            Object outcome;
                            try {
                                Object leashValue = hooks.invokeNoArg(change, "getLeash");
                                SurfaceControl leash;
                                if (leashValue instanceof SurfaceControl) {
                                    leash = (SurfaceControl) leashValue;
                                } else {
                                    leash = null;
                                }
                                if (leash != null) {
                                    String string = leash.toString();
                                    // Status bar layers, matched by "type=2000" or "StatusBar" in
                                    // the leash text, are checked first and get scale 1 at the
                                    // negated root offset, so an offset of (30, 80) places them at
                                    // (-30, -80).
                                    if (!StringHelpers.contains$default(string, "type=2000", false, 2, null)
                                            && !StringHelpers.contains$default(string, "StatusBar", false, 2, null)) {
                                        // Task display area and wallpaper layers take scale and
                                        // position from fromBounds using the geometry and the root
                                        // offset; any other leash is left as it is.
                                        if (StringHelpers.contains$default(string, "DefaultTaskDisplayArea", false, 2, null)
                                                || StringHelpers.contains$default(string, "WallpaperWindowToken", false, 2,
                                                        null)) {
                                            ScaleOffset scaleOffset = MethodSignatures.fromBounds(geometry, x, y);
                                            t.setScale(leash, scaleOffset.scale(), scaleOffset.scale())
                                                    .setPosition(leash, scaleOffset.offsetX(), scaleOffset.offsetY());
                                            magnified++;
                                        }
                                    } else {
                                        t.setScale(leash, 1.0F, 1.0F).setPosition(leash, -(float) x, -(float) y);
                                        pinned++;
                                    }
                                }
                                // Each change has its own try, so a failing leash is logged and
                                // the loop moves on to the next change.
                                outcome = Outcome.wrap(UnitValue.INSTANCE);
                            } catch (Throwable e) {
                                outcome = Outcome.wrap(ResultUtils.wrapFailure(e));
                            }
                            Throwable throwable = Outcome.exceptionOrNull(outcome);
                            if (throwable != null) {
                                Logger.instance.warn("shell_transition", "Transition transform skipped", throwable);
                            }
                        }
                    }
                    // The counts are used only for these log lines.
                    if (pinned > 0) {
                        Logger.instance.info("shell_transition", "Pinned the status bar changes=" + pinned);
                    }
                    if (magnified > 0) {
                        Logger.instance.info("shell_transition", "Kept the magnification on changes=" + magnified);
                    }
                }
            }
        }
    }

    /*
     * Calls a public method taking one int by name; returns null when the call fails.
     */
    public final Object invokeWithInt(Object target, String name, int n) {
        Object result;
        try {
            // Matches only a public method with a primitive int parameter; a method taking Integer
            // is not found and gives null.
            result = Outcome.wrap(target.getClass().getMethod(name, int.class).invoke(target, n));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        return Outcome.isFailure(result) ? null : result;
    }

    public final void hookRequestStart(XposedModule module, ClassLoader classLoader) {
        try {
            Method[] declaredMethods = classLoader.loadClass("com.android.wm.shell.transition.Transitions")
                    .getDeclaredMethods();
            int length = declaredMethods.length;
            int i = 0;
            Method m;
            search:
            while (true) {
                if (i >= length) {
                    m = null;
                    break;
                }
                m = declaredMethods[i];
                // Takes the first requestStartTransition with a TransitionRequestInfo parameter in
                // any position; the labeled break leaves m pointing at it, while running off the
                // end sets m to null.
                if (Equality.same(m.getName(), "requestStartTransition")) {
                    Class[] parameterTypes = m.getParameterTypes();
                    for (Class parameterType : parameterTypes) {
                        if (Equality.same(parameterType.getName(), "android.window.TransitionRequestInfo")) {
                            break search;
                        }
                    }
                }
                i++;
            }
            if (m == null) {
                // A missing method is only warned about; the hooks already installed stay in
                // place.
                Logger.warn$default(Logger.instance, "shell_transition",
                        "No Transitions.requestStartTransition; unlock resumes on keyguard hidden", null, 4, null);
                return;
            }
            m.setAccessible(true);
            module.hook(m).intercept(new RequestStartHook());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
