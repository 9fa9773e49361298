/*
 * Holds the reflective logic behind the recents launch redirection. installRecentsHook finds the
 * single startActivityFromRecents(int, Bundle) method on the window manager's task service and
 * hooks it with RecentsLaunchHooker. For each launch, the hooker uses these helpers to read the
 * context, resolve the task from the root window container or the recent-tasks list, follow it to
 * its display's name, and check the caller's uid against the cached Panes uid. shouldPromoteSlot
 * then combines these facts into the final decision. Every method and field lookup walks from the
 * object's class up through its superclasses, so inherited and private members are found.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

public final class RecentsLaunchPromoter {

    public static final RecentsLaunchPromoter INSTANCE = new RecentsLaunchPromoter();
    // UID of the Panes app; stays negative until it has been resolved
    public static volatile int cachedPanesUid = -1;

    /**
     * Static entry points used by the hooker; each one only forwards to the instance method on the
     * given promoter.
     */
    public static final boolean isPanesUidOf(RecentsLaunchPromoter promoter, Context context) {
        return promoter.isPanesUid(context);
    }

    public static final String taskDisplayNameOf(RecentsLaunchPromoter promoter, Object root, int taskId)
            throws IllegalAccessException, InvocationTargetException {
        return promoter.taskDisplayName(root, taskId);
    }

    public static final Object readFieldOf(RecentsLaunchPromoter promoter, Object target, String name)
            throws IllegalAccessException {
        return promoter.readField(target, name);
    }

    /**
     * Follows task, then getDisplayContent, then display info, then the name field; a null at any
     * step, or a name that is not a String, gives null.
     */
    public final String taskDisplayName(Object root, int taskId) throws IllegalAccessException, InvocationTargetException {
        Object task = findTaskRecord(root, taskId);
        if (task == null) {
            return null;
        }
        Object displayContent = invokeNoArgMethod(task, "getDisplayContent");
        if (displayContent == null) {
            return null;
        }
        Object info = ActivityTasks.INSTANCE.displayInfoOf(displayContent);
        Object name = info == null ? null : INSTANCE.readField(info, "name");
        if (name instanceof String) {
            return (String) name;
        }
        return null;
    }

    public final void installRecentsHook(XposedModule xposedModule, ClassLoader classLoader) {
        try {
            // Loads the class through the given loader so the lookup resolves against the hooked
            // process's classes.
            Method[] methods = classLoader.loadClass("com.android.server.wm.ActivityTaskManagerService").getDeclaredMethods();
            Object match = null;
            boolean found = false;
            for (Method it : methods) {
                // Requires the exact name and the exact parameter types int and Bundle, so
                // overloads with other signatures are ignored.
                if (Equality.areEqual(it.getName(), "startActivityFromRecents") && it.getParameterCount() == 2 && Equality.areEqual(it.getParameterTypes()[0], int.class) && Equality.areEqual(it.getParameterTypes()[1], Bundle.class)) {
                    // A second match is reported through ArgumentErrors.fail and nothing gets
                    // hooked, instead of picking one of the overloads arbitrarily.
                    if (found) {
                        ArgumentErrors.fail("Array contains more than one matching element.");
                        return;
                    }
                    match = it;
                    found = true;
                }
            }
            if (found) {
                Method method = (Method) match;
                method.setAccessible(true);
                // The hooker is wrapped by HookFactory under the same "recents_launch" tag that it
                // uses in its own log lines.
                xposedModule.hook(method).intercept(HookFactory.hook("recents_launch", new RecentsLaunchHooker()));
                Logger.instance.info("recents_launch", "Installed recents launch promotion to the main display");
                return;
            }
            ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, whether it is checked or unchecked,
            // instead of wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Because subclasses are visited before their superclasses, an override is chosen over the
     * method it overrides. A null result can mean either that no method was found or that the
     * method itself returned null.
     */
    public final Object invokeNoArgMethod(Object target, String name) throws IllegalAccessException, InvocationTargetException {
        // Walks the class hierarchy and takes the first matching declared method
        Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(target.getClass(), given -> parentOf((Class) given)),
                given -> declaredMethodSequence((Class) given)).iterator();
        Method method = null;
        while (iterator.hasNext()) {
            Method candidate = (Method) iterator.next();
            if (Equality.areEqual(candidate.getName(), name) && candidate.getParameterCount() == 0) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        // If the invoked method throws, the exception arrives wrapped in
        // InvocationTargetException.
        return method.invoke(target, new Object[0]);
    }

    public static Class parentOf(Class cls) {
        // Returns null above Object, which gives the hierarchy walk its end.
        return cls.getSuperclass();
    }

    public static ElementIterable declaredMethodSequence(Class cls) {
        Method[] declaredMethods = cls.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    /**
     * Takes the first field with this name, starting at the target's own class; a null result does
     * not tell an absent field apart from a field that holds null.
     */
    public final Object readField(Object target, String name) throws IllegalAccessException {
        Field field = (Field) SequenceOps.firstOrNull(SequenceOps.mapNotNull(Sequences.generateSeededSequence(target.getClass(),
                given -> superOf((Class) given)), given -> findDeclaredField(name, (Class) given)));
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        return field.get(target);
    }

    public static Class superOf(Class cls) {
        return cls.getSuperclass();
    }

    /**
     * getDeclaredField throws when the class does not declare the name; that failure is turned
     * into null so the walk moves on to the superclass.
     */
    public static Field findDeclaredField(String name, Class cls) {
        Object m;
        try {
            m = Outcome.wrap(cls.getDeclaredField(name));
        } catch (Throwable e) {
            m = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        if (Outcome.isFailure(m)) {
            return null;
        }
        return (Field) m;
    }

    /**
     * The uid is looked up only while the cache is negative. A failed lookup stores -1, so it is
     * tried again on the next call. Concurrent first calls may each look it up, but they write the
     * same value.
     */
    public final boolean isPanesUid(Context context) {
        if (cachedPanesUid < 0) {
            Object m;
            try {
                m = Outcome.wrap(context.getPackageManager().getPackageUid("io.github.sampledev.panes", 0));
            } catch (Throwable e) {
                m = Outcome.wrap(ResultUtils.wrapFailure(e));
            }
            Integer num = -1;
            if (Outcome.isFailure(m)) {
                m = num;
            }
            cachedPanesUid = ((Number) m).intValue();
        }
        // Binder.getCallingUid gives the uid of the process behind the current binder call, so the
        // check holds only when the Panes app made the launch request itself.
        return cachedPanesUid >= 0 && Binder.getCallingUid() == cachedPanesUid;
    }

    /**
     * Looks in the root window container first, then in the recent-tasks field, and finally calls
     * the getRecentTasks method when that field is missing.
     */
    public final Object findTaskRecord(Object activityTaskManager, int taskId) throws IllegalAccessException, InvocationTargetException {
        Object m = readField(activityTaskManager, "mRootWindowContainer");
        if (m != null) {
            Object m2 = invokeIntMethod(m, "anyTaskForId", taskId);
            if (m2 != null) {
                return m2;
            }
        }
        Object m3 = readField(activityTaskManager, "mRecentTasks");
        if (m3 == null) {
            m3 = invokeNoArgMethod(activityTaskManager, "getRecentTasks");
        }
        Object recents = m3;
        if (recents != null) {
            return INSTANCE.invokeIntMethod(recents, "getTask", taskId);
        }
        return null;
    }

    public final Object invokeIntMethod(Object target, String name, int value) throws IllegalAccessException, InvocationTargetException {
        // Walks the class hierarchy and takes the first matching declared method
        Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(target.getClass(), given -> ancestorOf((Class) given)),
                given -> declaredMethodSequenceOf((Class) given)).iterator();
        Method method = null;
        while (iterator.hasNext()) {
            Method candidate = (Method) iterator.next();
            // Accepts only methods whose whole parameter list is exactly one primitive int.
            if (Equality.areEqual(candidate.getName(), name) && Arrays.equals(candidate.getParameterTypes(), new Class[]{Integer.TYPE})) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        // The boxed Integer is unboxed by reflection to match the int parameter.
        return method.invoke(target, Integer.valueOf(value));
    }

    public static Class ancestorOf(Class cls) {
        return cls.getSuperclass();
    }

    public static ElementIterable declaredMethodSequenceOf(Class cls) {
        Method[] declaredMethods = cls.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    // A launch is promoted only when it comes from outside Panes, names no display and its task sits on a slot display
    public final boolean shouldPromoteSlot(boolean isPanesUid, int launchDisplayId, String displayName) {
        // Example: with a caller other than Panes, a launch display of -1 and a display name that
        // starts with the slot prefix, the result is true; the same call with launch display 2, or
        // with a null name, returns false.
        return (isPanesUid || launchDisplayId != -1 || displayName == null || !StringHelpers.startsWith$default(displayName, "NeXtep-slot-", false, 2, (Object) null)) ? false : true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
