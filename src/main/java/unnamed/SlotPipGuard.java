package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.WeakHashMap;
import kotlin.text.StringsKt;

/**
 * Keeps slot display content out of picture-in-picture on Samsung devices.
 *
 * Hooks
 * {@code com.android.server.wm.ActivityRecord#checkEnterPictureInPictureState(String, boolean, boolean)}
 * and short-circuits it, returning false, when the activity sits on a NeXtep-slot display (or its task
 * had a recently recorded attempt) and the feature check on the system context passes.
 */
public final class SlotPipGuard {

    public static final SlotPipGuard INSTANCE = new SlotPipGuard();

    /**
     * Uptime of recent slot-content PiP attempts, keyed by the task.
     * Weak keys so dead tasks are collected.
     */
    public static final WeakHashMap<Object, Long> timestamps = new WeakHashMap<>();

    /** Reads mAtmService.mContext and checks it through {@link WorkspaceDesktopBridge}. */
    public final boolean isFeatureOn(Object target) throws IllegalAccessException {
        // getFieldValue returns null when no class in the hierarchy declares the field, so a
        // missing service or context turns the feature off instead of throwing.
        Object service = getFieldValue(target, "mAtmService");
        if (service == null) return false;
        Object contextValue = getFieldValue(service, "mContext");
        Context ctx = contextValue instanceof Context c ? c : null;
        if (ctx == null) return false;
        // The feature counts as on only when ensureStarted returns true for the system context
        // read above.
        return WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(ctx);
    }

    /** True when the display content's display info is named like NeXtep-slot-N. */
    public final boolean isSlotPipContent(Object task) throws IllegalAccessException {
        // callGetter swallows every failure and returns null, so a task without reachable display
        // content is never slot content.
        Object dc = callGetter(task, "getDisplayContent");
        if (dc == null) return false;
        Object display = ActivityTasks.INSTANCE.displayInfoOf(dc);
        if (display == null) return false;
        Object nm = getFieldValue(display, "name");
        String name = nm instanceof String ? (String) nm : null;
        // Only displays whose name begins with NeXtep-slot- count, e.g. NeXtep-slot-1.
        return name != null && StringHelpers.startsWith$default(name, "NeXtep-slot-", false, 2, null);
    }

    /** On Samsung devices, hooks ActivityRecord#checkEnterPictureInPictureState when it can be found. */
    public final void installHook(XposedModule module, ClassLoader classLoader) {
        // The hook is skipped on other manufacturers; shouldGuard checks the manufacturer again on
        // every call.
        if (!isSamsung(Build.MANUFACTURER)) return;
        Object checkRes;
        try {
            Class<?> actClz = classLoader.loadClass("com.android.server.wm.ActivityRecord");
            Method found = null;
            // Matches only the exact signature (String, boolean, boolean) returning boolean; the
            // first declared match wins.
            for (Method m : actClz.getDeclaredMethods()) {
                if (!Equality.areEqual(m.getName(), "checkEnterPictureInPictureState")) continue;
                if (m.getParameterTypes().length != 3) continue;
                if (!Equality.areEqual(m.getParameterTypes()[0], String.class)) continue;
                if (!Equality.areEqual(m.getParameterTypes()[1], boolean.class)) continue;
                if (!Equality.areEqual(m.getParameterTypes()[2], boolean.class)) continue;
                if (!Equality.areEqual(m.getReturnType(), boolean.class)) continue;
                found = m;
                break;
            }
            Method ret = found;
            // The method need not be public, so access is forced before hooking.
            if (ret != null) ret.setAccessible(true);
            checkRes = Result.wrap(ret);
        } catch (Throwable e) {
            checkRes = Result.wrap(ResultUtils.wrapFailure(e));
        }
        // No match and any reflection failure both leave this null, and then nothing is hooked or
        // logged.
        Method check = (Method) (Result.isFailure(checkRes) ? null : checkRes);
        if (check != null) {
            module.hook(check).intercept(HookFactory.hook("slot_pip_guard", new PipGuardHooker()));
            Logger.instance.info("slot_pip_guard", "Installed ActivityRecord#checkEnterPictureInPictureState");
        }
    }

    // -- hook entry (dispatched via PipGuardHooker) --------------------------------

    public static final boolean shouldGuardEntry(SlotPipGuard guard, Object record) throws IllegalAccessException {
        return guard.shouldGuard(record);
    }

    public final boolean shouldGuard(Object thisActivity) throws IllegalAccessException {
        boolean isSlotPipContent = isSlotPipContent(thisActivity);
        Object task = callGetter(thisActivity, "getTask");
        // Bit 2 in the mask replaces the 0L with SystemClock.uptimeMillis().
        boolean recent = isRecentDefault(this, task, 0L, 2, null);
        // Returns early so the reflective feature lookup runs only when slot content or a recent
        // attempt is present.
        if (!isSlotPipContent && !recent) return false;
        return allTrue(isSamsung(Build.MANUFACTURER), isFeatureOn(thisActivity), isSlotPipContent, recent);
    }

    public final boolean isSamsung(String manufacturer) {
        // Prefix match on the manufacturer with the flag set to true, so "samsung" and "Samsung"
        // both match.
        return StringsKt.startsWith(manufacturer, "samsung", true);
    }

    /** Blocks only on Samsung with the feature on, for slot content or a recent attempt. */
    public final boolean allTrue(boolean cond1, boolean cond2, boolean cond3, boolean c) {
        // Example: Samsung, feature on, not slot content, recent attempt gives true; feature off
        // always gives false.
        return cond1 && cond2 && (cond3 || c);
    }

    public final void recordTimestamp(Object task, long now) {
        // A null task is ignored; a new timestamp overwrites the previous one, so only the latest
        // attempt counts.
        if (task == null) return;
        // WeakHashMap is not thread-safe, so every read and write locks the map.
        synchronized (timestamps) {
            timestamps.put(task, now);
        }
    }

    public static void recordTimestampDefault(SlotPipGuard slotPipGuard, Object task, long now, int i, Object obj) {
        slotPipGuard.recordTimestamp(task, (i & 2) != 0 ? SystemClock.uptimeMillis() : now);
    }

    /** Whether {@code t} is within [now-{@code windowMs}, now]. */
    public final boolean isWithin(long t, long now, long windowMs) {
        // Bounds are inclusive and a t later than now is never recent. Example: t=1000, window
        // 3000 gives true up to now=4000 and false at 4001.
        return now >= t && (now - t) <= windowMs;
    }

    /** Whether a timestamp was recorded for {@code task} shortly before {@code now}. */
    public final boolean isRecent(Object task, long now) {
        if (task == null) return false;
        Long recorded;
        synchronized (timestamps) {
            recorded = timestamps.get(task);
        }
        // Bit 4 in the mask replaces the 0L window with 3000 ms.
        return recorded != null && isWithinDefault(this, recorded, now, 0L, 4, null);
    }

    public static boolean isRecentDefault(SlotPipGuard slotPipGuard, Object task, long now, int i, Object obj) {
        return slotPipGuard.isRecent(task, (i & 2) != 0 ? SystemClock.uptimeMillis() : now);
    }

    public static boolean isWithinDefault(SlotPipGuard slotPipGuard, long time, long now, long windowMs, int i, Object obj) {
        return slotPipGuard.isWithin(time, now, (i & 4) != 0 ? 3000L : windowMs);
    }

    /**
     * Used as the step of a class walk that ends after Object, whose superclass is null.
     */
    public static Class superclassOf(Class clazz) {
        return clazz.getSuperclass();
    }

    public static Class parentClassOf(Class clazz) {
        return clazz.getSuperclass();
    }

    public static ElementIterable declaredMethodsOf(Class clazz) {
        Method[] declaredMethods = clazz.getDeclaredMethods();
        return ArrayOps.asSequence(declaredMethods);
    }

    /** Declared field {@code name} of {@code clazz}, or null when it has none. */
    public static Field findDeclaredField(String name, Class clazz) {
        Object fieldRes;
        try {
            // getDeclaredField sees only this class; its exception for an absent field is caught
            // and becomes null.
            fieldRes = Result.wrap(clazz.getDeclaredField(name));
        } catch (Throwable e) {
            fieldRes = Result.wrap(ResultUtils.wrapFailure(e));
        }
        return (Field) (Result.isFailure(fieldRes) ? null : fieldRes);
    }

    /** Reads field {@code name} from the first class up the superclass chain that declares it. */
    public final Object getFieldValue(Object host, String name) throws IllegalAccessException {
        // The nearest declaring class wins, so a subclass field hides a same-named superclass
        // field.
        Field field = (Field) SequenceOps.firstOrNull(SequenceOps.mapDropNulls(
                Sequences.generateSeededSequence(host.getClass(), clazz -> superclassOf((Class) clazz)),
                clazz -> findDeclaredField(name, (Class) clazz)
        ));
        if (field != null) {
            field.setAccessible(true);
            // Field access errors propagate as IllegalAccessException rather than being swallowed.
            return field.get(host);
        }
        return null;
    }

    /** Invokes the first no-argument method {@code name} found up the superclass chain; null on failure. */
    public final Object callGetter(Object host, String name) {
        Object getterRes;
        try {
            // Declared methods, including private ones, are searched from the runtime class
            // upward; the first no-argument method with that name wins.
            Iterator iterator = SequenceOps.map(
                    Sequences.generateSeededSequence(host.getClass(), clazz -> parentClassOf((Class) clazz)),
                    clazz -> declaredMethodsOf((Class) clazz)
            ).iterator();
            Method getter = null;
            while (iterator.hasNext()) {
                Method m = (Method) iterator.next();
                if (Equality.areEqual(m.getName(), name) && m.getParameterCount() == 0) {
                    getter = m;
                    break;
                }
            }
            Object value;
            if (getter != null) {
                getter.setAccessible(true);
                value = getter.invoke(host);
            } else {
                value = null;
            }
            getterRes = Result.wrap(value);
        } catch (Throwable e) {
            getterRes = Result.wrap(ResultUtils.wrapFailure(e));
        }
        // A missing method, an exception from the getter, and a genuine null result all return
        // null.
        return Result.isFailure(getterRes) ? null : getterRes;
    }
}
