/*
 * Watches the home task's surface leashes on the default display and logs which code writes
 * position, scale or matrix changes to them while the workspace is active. A hook that runs after
 * DisplayContent.prepareSurfaces refreshes the shared cachedLeashes list on each pass. Hooks on
 * the matching SurfaceControl.Transaction setters compare their first argument against that list
 * and pass matches to recordWrite. Reflection helpers read fields and call no-argument methods by
 * name up the class hierarchy, caching method lookups per class. Nothing is recorded until
 * onDisplayPrepared has filled cachedLeashes, which starts empty.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class DesktopLeashHook {
    /**
     * Captured from the window manager service on the first default-display pass that finds it,
     * then reused on later passes.
     */
    public static volatile Context appContext;
    public static final DesktopLeashHook instance = new DesktopLeashHook();

    /**
     * Maps "ClassName.methodName" to an Optional holding the resolved no-argument Method, or an
     * empty Optional when none exists.
     */
    public static final ConcurrentHashMap signatureCache = new ConcurrentHashMap();
    /**
     * Read by every hooked Transaction write and replaced as a whole by onDisplayPrepared, so a
     * reader iterates one list; an empty list means no write is recorded.
     */
    public static volatile List cachedLeashes = CollectionUtils2.emptyList();

    /**
     * Dedupes log lines by method plus caller chain; cleared when the workspace turns inactive so
     * the next session logs again.
     */
    public static final ConcurrentHashMap.KeySetView loggedMessages = ConcurrentHashMap.newKeySet();

    public static Class superclassOf(Class type) {
        return type.getSuperclass();
    }

    public static ElementIterable declaredMethodsOf(Class type) {
        Method[] declaredMethods = type.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    /**
     * Renders a frame as simple class name plus method, e.g. com.android.server.wm.Task with
     * prepareSurfaces becomes Task.prepareSurfaces.
     */
    public static CharSequence describeFrame(StackTraceElement element) {
        String className = element.getClassName();
        return StringHelpers.substringAfterLast$default(className, '.', null, 2, null) + "." + element.getMethodName();
    }

    // Frames of the hooking framework, the reflection layer and this module itself
    public static boolean isHookFrame(StackTraceElement element) {
        return StringHelpers.startsWith$default(element.getClassName(), "io.github.exampledev", false, 2, null)
                || StringHelpers.startsWith$default(element.getClassName(), "io.github.libxposed", false, 2, null)
                || StringHelpers.startsWith$default(element.getClassName(), "android.view.SurfaceControl", false, 2, null)
                || StringHelpers.startsWith$default(element.getClassName(), "java.lang.reflect", false, 2, null)
                || StringHelpers.startsWith$default(element.getClassName(), "org.lsposed", false, 2, null)
                || StringHelpers.startsWith$default(element.getClassName(), "LSPHooker", false, 2, null);
    }

    public static Class parentClassOf(Class type) {
        return type.getSuperclass();
    }

    public static final void invokeOnDisplayPrepared(DesktopLeashHook hook, Object displayContent)
            throws IllegalAccessException, InvocationTargetException {
        hook.onDisplayPrepared(displayContent);
    }

    public static final List getCachedLeashes() {
        return cachedLeashes;
    }

    /**
     * Looks only at fields declared directly on the given class; a lookup that throws, such as for
     * a missing field, yields null so the caller can try the superclass.
     */
    public static Field findDeclaredField(String fieldName, Class type) {
        Object result;
        try {
            result = Outcome.wrap(type.getDeclaredField(fieldName));
        } catch (Throwable which) {
            result = Outcome.wrap(ResultUtils.wrapFailure(which));
        }
        return (Field) (Outcome.isFailure(result) ? null : result);
    }

    public static final void notifyWrite(DesktopLeashHook hook, String method, List args) {
        hook.recordWrite(method, args);
    }

    /**
     * Hooks the display pass first and the setters after; a failure at any step is rethrown
     * unchecked, and hooks registered before it stay in place.
     */
    public final void installHooks(XposedModule module, ClassLoader classLoader) {
        try {
            Method prepareSurfaces = classLoader.loadClass("com.android.server.wm.DisplayContent")
                    .getDeclaredMethod("prepareSurfaces");
            prepareSurfaces.setAccessible(true);
            module.hook(prepareSurfaces).intercept(
                    HookFactory.hook("home_leash_prepare", new DisplayPrepareHooker()));

            Method[] methods = SurfaceControl.Transaction.class.getDeclaredMethods();
            List matching = new ArrayList();
            // Keeps only setters whose first parameter is the SurfaceControl being changed,
            // because the write hook compares that argument against the cached leashes.
            for (Method method : methods) {
                Class[] parameterTypes = method.getParameterTypes();
                if (!Equality.areEqual(ArrayOps.firstOrNull(parameterTypes), SurfaceControl.class)) {
                    continue;
                }
                String name = method.getName();
                switch (name) {
                    case "setPosition":
                    case "setScale":
                        // Matches the (SurfaceControl, float, float) forms, that is, x/y position
                        // or x/y scale.
                        if (parameterTypes.length == 3 && Equality.areEqual(parameterTypes[1], Float.TYPE)
                                && Equality.areEqual(parameterTypes[2], Float.TYPE)) {
                            matching.add(method);
                        }
                        break;
                    case "setMatrix":
                        boolean five = false;
                        // Accepts the form with four floats after the SurfaceControl; it drops the
                        // first parameter type and requires each remaining one to be float.
                        if (parameterTypes.length == 5) {
                            five = true;
                            for (Object type : ArrayOps.drop(parameterTypes, 1)) {
                                if (!Equality.areEqual(type, Float.TYPE)) {
                                    five = false;
                                    break;
                                }
                            }
                        }
                        // Also accepts a three-parameter form whose second parameter is a Matrix;
                        // the third parameter's type is not checked.
                        boolean three = parameterTypes.length == 3
                                && Equality.areEqual(parameterTypes[1], Matrix.class);
                        if (five || three) {
                            matching.add(method);
                        }
                        break;
                }
            }
            for (Iterator it = matching.iterator(); it.hasNext(); ) {
                Method method = (Method) it.next();
                method.setAccessible(true);
                module.hook(method).intercept(
                        HookFactory.hook("home_leash_write", new LeashWriteHooker(method)));
            }
            Logger.instance.info("home_leash_write", "Watching " + matching.size()
                    + " writers of the desktop's task layers");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void onDisplayPrepared(Object displayContent) throws IllegalAccessException,
            InvocationTargetException {
        // Only display 0 is tracked; other displays return before any work.
        if (!Equality.areEqual(readField(displayContent, "mDisplayId"), 0)) {
            return;
        }
        Context context = appContext;
        if (context == null) {
            Object wmService = readField(displayContent, "mWmService");
            Object ctx = wmService != null ? readField(wmService, "mContext") : null;
            Context resolved = ctx instanceof Context ? (Context) ctx : null;
            if (resolved != null) {
                appContext = resolved;
                context = resolved;
            } else {
                context = null;
            }
            if (context == null) {
                return;
            }
        }
        // When the workspace is off, emptying the cache makes the setter hooks stop matching, and
        // the log dedupe set is reset; both happen only if something was cached.
        if (!WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(context)) {
            if (!cachedLeashes.isEmpty()) {
                cachedLeashes = CollectionUtils2.emptyList();
                loggedMessages.clear();
            }
            return;
        }
        Object defaultArea = invokeMethod(displayContent, "getDefaultTaskDisplayArea");
        if (defaultArea == null) {
            return;
        }
        Object homeRoot = invokeMethod(defaultArea, "getRootHomeTask");
        if (homeRoot == null) {
            return;
        }
        // Collects the home root task, its root task and its top-most task; the same task can
        // appear more than once, giving a repeated leash.
        Iterable candidates = CollectionUtils2.listOf(homeRoot,
                invokeMethod(homeRoot, "getRootTask"),
                invokeMethod(homeRoot, "getTopMostTask"));
        Collection leashes = new ArrayList();
        for (Object task : candidates) {
            Object control = instance.invokeMethod(task, "getSurfaceControl");
            SurfaceControl surface = control instanceof SurfaceControl ? (SurfaceControl) control : null;
            // Tasks without a SurfaceControl are skipped.
            if (surface != null) {
                leashes.add(surface);
            }
        }
        List tasks = ListUtils.toList(leashes);
        // Reassigned only when the new list differs by equality, so an unchanged pass leaves the
        // same list in place.
        if (!Equality.areEqual(tasks, cachedLeashes)) {
            cachedLeashes = tasks;
        }
    }

    public final Object readField(Object target, String fieldName) throws IllegalAccessException {
        Object value2;
        // Finds the first class that declares the field, starting at the target's runtime class
        // and climbing superclasses; this reaches private fields of parents that getField would
        // miss.
        Field field = (Field) SequenceOps.firstOrNull(
                SequenceOps.mapNotNull(
                        Sequences.generateSeededSequence(target.getClass(), cls -> superclassOf((Class) cls)),
                        cls -> findDeclaredField(fieldName, (Class) cls)));
        // A field found on no class yields null rather than an exception.
        if (field != null) {
            field.setAccessible(true);
            value2 = field.get(target);
        } else {
            value2 = null;
        }
        return value2;
    }

    public final Object invokeMethod(Object target, String methodName) throws IllegalAccessException,
            InvocationTargetException {
        Class type = target.getClass();
        // Keys by the runtime class name, so each subclass gets its own entry even when the method
        // is inherited.
        String key = type.getName() + "." + methodName;
        Object cached = signatureCache.get(key);
        if (cached == null) {
            Iterator it = SequenceOps.map(
                    Sequences.generateSeededSequence(target.getClass(), cls -> parentClassOf((Class) cls)),
                    clazz -> declaredMethodsOf((Class) clazz)).iterator();
            Method match = null;

            while (it.hasNext()) {
                Object element = it.next();
                Method candidate = (Method) element;
                // Takes the first zero-parameter method with the name, searching a class's own
                // declared methods before those of its parents.
                if (!Equality.areEqual(candidate.getName(), methodName)
                        || candidate.getParameterCount() != 0) {
                    continue;
                }
                match = candidate;
                break;
            }
            if (match != null) {
                match.setAccessible(true);
            } else {
                match = null;
            }
            // Misses are cached as empty so the class hierarchy is walked only once per key
            Optional novel = Optional.ofNullable(match);

            // If another thread stored a result first, its entry wins and this lookup is
            // discarded, so callers share one cached value.
            Object raced = signatureCache.putIfAbsent(key, novel);

            Object existing = raced;
            cached = existing != null ? existing : novel;
        }
        Method resolved = (Method) ((Optional) cached).orElse(null);
        // A missing method gives null instead of throwing; exceptions raised by the invoked method
        // still propagate wrapped in InvocationTargetException.
        return resolved != null ? resolved.invoke(target) : null;
    }

    public final void recordWrite(String method, List args) {
        // The stack is captured inside the hook, so frames of the hooking framework, reflection
        // and this module sit on top and are filtered out next.
        StackTraceElement[] stack = (new Throwable()).getStackTrace();
        // Keeps the first six remaining frames, nearest caller first, joined as "A.x < B.y < C.z".
        String location = SequenceOps.joinToString(
                SequenceOps.take(SequenceOps.filterNot(
                        ArrayOps.asSequence(stack),
                        elem -> isHookFrame((StackTraceElement) elem)), 6),
                " < ", null, null, 0, null,
                elem -> describeFrame((StackTraceElement) elem), 30, null);
        // Each distinct write and caller is logged once, up to a fixed number of entries
        if (loggedMessages.size() < 24 && loggedMessages.add(method + " " + location)) {
            // args holds the target SurfaceControl first and then the written values; the values
            // are joined with commas and the leash is printed after "on".
            Logger.instance.info("home_leash_write", method + " "
                    + ListUtils.joinToString(ListUtils.drop(args, 1), ",", null, null, 0, null, null, 62, null)
                    + " on " + args.get(0) + " by " + location);
        }
    }

    // Rethrows checked reflection failures without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
