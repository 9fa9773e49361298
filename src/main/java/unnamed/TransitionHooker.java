/*
 * Hooks the shell's Transitions class through reflection to adjust native open/close transitions,
 * and keeps the state the hooks share. installTransitionHooks locates playTransition and onFinish,
 * reflects four fields of the transition info class once, and hands that field map to both
 * hookers. Entries for in-flight transitions live in pendingTransactions, keyed by token.
 * FinishHooker removes an entry when onFinish runs, and cleanupWorkspace removes all of them at
 * once, both under the shared lock. isOpenCloseTransition and scaleRectToDisplay supply the
 * filtering and the geometry, reading transition objects only through reflective getters.
 */
package unnamed;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.io.CloseableKt;

/**
 * Installs native open/close transition fitting by hooking Transitions.playTransition and
 * Transitions.onFinish.
 */
public final class TransitionHooker {

    public static final TransitionHooker INSTANCE = new TransitionHooker();

    /**
     * Set only after both hooks are installed and the tracing methods are deoptimized. It is
     * volatile so that readers on other threads see the write.
     */
    public static volatile boolean installed;
    /**
     * Keyed by transition token. FinishHooker reads the mFinishT field from each value, so values
     * must be instances of the class the field map was reflected from.
     */
    public static final ConcurrentHashMap pendingTransactions = new ConcurrentHashMap();
    /**
     * Serialises the leash updates and the removal of pending entries in FinishHooker and
     * cleanupWorkspace.
     */
    public static final Object lock = new Object();
    /**
     * Counts cleanupWorkspace calls, including calls that find nothing pending.
     */
    public static final AtomicInteger cleanupCount = new AtomicInteger(0);

    public static final AtomicInteger getCleanupCount() {
        return cleanupCount;
    }

    public static final ConcurrentHashMap getPendingTransactions() {
        return pendingTransactions;
    }

    public static final Object getLock() {
        return lock;
    }

    /**
     * Looks up the reflected Field by name and reads it from the instance. Only the four names
     * reflected in installTransitionHooks are present in the map.
     */
    public static final Object readMappedField(Map fields, Object instance, String name) throws IllegalAccessException {
        return ((Field) MapUtils.getValue(fields, name)).get(instance);
    }

    public static final Object readField(Map fields, Object instance, String name) throws IllegalAccessException {
        return readMappedField(fields, instance, name);
    }

    /**
     * Static entry point used by FinishHooker; it delegates to cleanupFallback on the given
     * instance.
     */
    public static final void reportFinishFailure(TransitionHooker hooker, Object token, Throwable e) {
        hooker.cleanupFallback(token, e);
    }

    public static final Object invokeGetter(TransitionHooker hooker, Object target, String name)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return hooker.callGetter(target, name);
    }

    // Maps a coordinate into the scaled space around the given anchor.
    public static final int scaleX(float anchor, float scale, int coordinate) {
        // For example, anchor 540, scale 0.5 and coordinate 640 give (640 - 540) / 0.5 = 200.
        // roundToInt then rounds the float result to the nearest int.
        return kotlin.math.MathKt.roundToInt((coordinate - anchor) / scale);
    }

    public static final int scaleY(float anchor, float scale, int coordinate) {
        // Same formula as scaleX, applied to vertical coordinates.
        return kotlin.math.MathKt.roundToInt((coordinate - anchor) / scale);
    }

    public final boolean matchesCondition(boolean hasNative, boolean isOpenClose, boolean isRecents) {
        // True only when all three conditions hold; for example, (true, true, true) gives false
        // because of the recents flag.
        return (hasNative && isOpenClose) && !isRecents;
    }

    public final Rect scaleRectToDisplay(Rect rect, WorkspaceGeometry config) {
        // With magnification enabled, the content scale and the content/sidebar anchors are used;
        // otherwise the density scale and the hotseat/main centre anchors. Left and right use the
        // X anchor, top and bottom use the Y anchor. A new Rect is returned and the input is left
        // untouched.
        boolean isDesktop = NextepProperties.instance.isMagnificationEnabled();
        float scale = isDesktop ? config.getContentScale() : config.getDensityScale();
        float anchorX = isDesktop ? config.getContentCenterOffset() : config.getHotseatCenterY();
        float anchorY = isDesktop ? config.getSidebarCenter() : config.getMainCenterY();
        int left = scaleX(anchorX, scale, rect.left);
        int top = scaleY(anchorY, scale, rect.top);
        int right = scaleX(anchorX, scale, rect.right);
        int bottom = scaleY(anchorY, scale, rect.bottom);
        return new Rect(left, top, right, bottom);
    }

    public final void installTransitionHooks(XposedModule module, ClassLoader classLoader) {
        try {
            // Nothing is hooked unless isMiui reports true, and installed then stays false.
            if (!StatusBarPinner.instance.isMiui()) {
                return;
            }
            Class<?> cls = classLoader.loadClass("com.android.wm.shell.transition.Transitions");
            Method[] declaredMethods = cls.getDeclaredMethods();
            Method onFinish = null;
            Method playTransition = null;
            boolean z = false;
            // Exactly one playTransition with a single parameter is accepted. A second match goes
            // to ArgumentErrors.fail, and the method returns without hooking anything.
            for (Method it : declaredMethods) {
                if (Intrinsics.areEqual(it.getName(), "playTransition") && it.getParameterCount() == 1) {
                    if (z) {
                        ArgumentErrors.fail("Array contains more than one matching element.");
                        return;
                    }
                    z = true;
                    playTransition = it;
                }
            }
            if (z) {
                Method[] finishCandidates = cls.getDeclaredMethods();
                boolean z2 = false;
                for (Method it2 : finishCandidates) {
                    // onFinish must take two parameters with IBinder first, and it must also match
                    // exactly once.
                    if (Intrinsics.areEqual(it2.getName(), "onFinish") && it2.getParameterCount() == 2 && Intrinsics.areEqual(it2.getParameterTypes()[0], IBinder.class)) {
                        if (z2) {
                            ArgumentErrors.fail("Array contains more than one matching element.");
                            return;
                        }
                        z2 = true;
                        onFinish = it2;
                    }
                }
                if (z2) {
                    // The transition info class is the type of playTransition's only parameter. If
                    // one of the four fields is missing, getDeclaredField throws here, before any
                    // hook is installed.
                    Class infoClass = (Class) ArrayUtils3.first(playTransition.getParameterTypes());
                    Iterable fieldNames = CollectionUtils2.listOf(new String[]{"mToken", "mInfo", "mStartT", "mFinishT"});
                    Map copyFields = new LinkedHashMap<>(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.sizeOrDefault(fieldNames, 10)), 16));
                    for (Object name : fieldNames) {
                        Field field = infoClass.getDeclaredField((String) name);
                        field.setAccessible(true);
                        copyFields.put(name, field);
                    }
                    onFinish.setAccessible(true);
                    module.hook(onFinish).intercept(new FinishHooker(copyFields));
                    playTransition.setAccessible(true);
                    module.hook(playTransition).intercept(new PlayTransitionHooker(copyFields));
                    Method[] allMethods = cls.getDeclaredMethods();
                    ArrayList tracingMethods = new ArrayList();
                    // Every method named playTransitionWithTracing is deoptimized so that calls it
                    // makes into hooked methods are not bypassed by inlined compiled code.
                    for (Method it : allMethods) {
                        if (!Intrinsics.areEqual(it.getName(), "playTransitionWithTracing")) continue;
                        tracingMethods.add(it);
                    }
                    for (Object tracingMethod : tracingMethods) {
                        module.deoptimize((Method) tracingMethod);
                    }
                    TransitionHooker.installed = true;
                    Logger.instance.info("hyperos_transition_root", "Installed native open/close transition fitting");
                } else {
                    ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
                }
            } else {
                ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
            }
        } catch (Throwable throwable) {
            // Any throwable, including checked reflection exceptions, reaches the caller unchanged
            // through rethrow.
            throw rethrow(throwable);
        }
    }

    public final boolean isOpenCloseTransition(Object info) {
        Object outcome;
        try {
            // The result of getType is compared against the values 1 to 4, and anything else makes
            // the method return false.
            if (!ListUtils.contains(SetFactory.setOf(new Integer[]{1, 2, 3, 4}), this.callGetter(info, "getType"))) {
                return false;
            }
            Object invoke = this.callGetter(info, "getChanges");
            List changes = invoke instanceof List ? (List) invoke : null;
            if (changes == null) {
                return false;
            }
            // The loop works on a copy of the changes list.
            List snapshot = ListUtils.toList(changes);
            if (snapshot == null) {
                return false;
            }
            boolean heuristicAllows = true;
            boolean hasTaskInfo = false;
            // Every change must pass, and the first failing one ends the loop. A change passes
            // when all four display and rotation getters return Integers, the end display is 0,
            // the start display is -1 or 0, and the rotation is unchanged or negative on either
            // side. For example, rotations 1 and 3 fail, while -1 and 3 pass.
            for (Object change : snapshot) {
                invoke = this.callGetter(change, "getStartDisplayId");
                Integer startDisplay = invoke instanceof Integer ? (Integer) invoke : null;
                if (startDisplay == null) {
                    heuristicAllows = false;
                    break;
                }
                invoke = this.callGetter(change, "getEndDisplayId");
                Integer endDisplay = invoke instanceof Integer ? (Integer) invoke : null;
                if (endDisplay == null) {
                    heuristicAllows = false;
                    break;
                }
                invoke = this.callGetter(change, "getStartRotation");
                Integer startRotation = invoke instanceof Integer ? (Integer) invoke : null;
                if (startRotation == null) {
                    heuristicAllows = false;
                    break;
                }
                invoke = this.callGetter(change, "getEndRotation");
                Integer endRotation = invoke instanceof Integer ? (Integer) invoke : null;
                if (endRotation == null) {
                    heuristicAllows = false;
                    break;
                }
                invoke = this.callGetter(change, "getTaskInfo");
                ActivityManager.RunningTaskInfo runningTaskInfo = invoke instanceof ActivityManager.RunningTaskInfo ? (ActivityManager.RunningTaskInfo) invoke : null;
                if (runningTaskInfo != null) {
                    hasTaskInfo = true;
                }
                boolean changeAllowed = false;
                if (endDisplay == 0 && -1 <= startDisplay && startDisplay < 1
                        && (startRotation < 0 || endRotation < 0 || startRotation.intValue() == endRotation.intValue())) {
                    // A change without task info passes on geometry alone. With task info, it also
                    // needs parsed kind 0, mode 1, not floating, and a task id that
                    // TaskSurfaceController does not already own.
                    if (runningTaskInfo == null) {
                        changeAllowed = true;
                    } else {
                        IconLoader2.TransitionInfoParser parsed = IconLoader2.TransitionInfoParser.parse(runningTaskInfo);
                        changeAllowed = parsed != null && parsed.getKind() == 0 && parsed.getMode() == 1
                                && !parsed.isFloating() && !TaskSurfaceController.INSTANCE.isTaskOwned(runningTaskInfo.taskId);
                    }
                }
                if (!changeAllowed) {
                    heuristicAllows = false;
                    break;
                }
            }
            // At least one change must carry task info, so an empty changes list yields false.
            outcome = Result.wrap(heuristicAllows && hasTaskInfo);
        } catch (Throwable throwable) {
            outcome = Result.wrap(ResultUtils.wrapFailure(throwable));
        }
        // Any exception from reflection or parsing makes the result false instead of propagating.
        return (Boolean) (Result.isFailure(outcome) ? Boolean.FALSE : outcome);
    }

    public final Object callGetter(final Object target, final String name) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Only public no-argument methods are found, including inherited ones. A missing method or
        // a null target throws, which isOpenCloseTransition turns into false.
        return target.getClass().getMethod(name, new Class[0]).invoke(target, new Object[0]);
    }

    public final boolean isInstalled() {
        return installed;
    }

    public final void cleanupWorkspace() {
        synchronized (lock) {
            // The counter goes up even when nothing is pending.
            cleanupCount.incrementAndGet();
            if (!pendingTransactions.isEmpty()) {
                Set keys = ((AbstractMap) pendingTransactions).keySet();
                // Keys are copied before the map is cleared under the lock. A later onFinish for
                // one of these tokens therefore finds no entry and skips its own leash update.
                Iterable repairNeeded = ListUtils.toList(keys);
                pendingTransactions.clear();
                Object finalizeResult;
                try {
                    // All tokens are written into one transaction that is applied once. The
                    // transaction is closed on both the success and failure paths, and any failure
                    // is only logged.
                    SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
                    try {
                        for (Object taskToken : repairNeeded) {
                            TaskSurfaceController.INSTANCE.applyLeashTransaction(taskToken, transaction, false);
                        }
                        transaction.apply();
                    } catch (Throwable throwable) {
                        CloseableKt.closeFinally(transaction, throwable);
                        throw throwable;
                    }
                    CloseableKt.closeFinally(transaction, null);
                    finalizeResult = Result.wrap(UnitValue.INSTANCE);
                } catch (Throwable throwable) {
                    finalizeResult = Result.wrap(ResultUtils.wrapFailure(throwable));
                }
                Throwable failure = Result.exceptionOrNull(finalizeResult);
                if (failure != null) {
                    Logger.instance.warn("hyperos_transition_root", "Workspace exit cleanup failed", failure);
                }
            }
        }
    }

    public final void cleanupFallback(Object info, Throwable e) {
        // The original error is logged first. The token's leash state is then written into a new
        // transaction and applied at once, rather than into the transition's finish transaction.
        Logger.instance.warn("hyperos_transition_root", "Native animation cleanup fallback", e);
        Object cleanupResult;
        try {
            SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
            try {
                // Mask 4 lets the third argument take its default value.
                TaskSurfaceController.applyLeashTransactionDefault(TaskSurfaceController.INSTANCE, info, transaction, false, 4, null);
                transaction.apply();
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(transaction, throwable);
                throw throwable;
            }
            CloseableKt.closeFinally(transaction, null);
            cleanupResult = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable throwable) {
            cleanupResult = Result.wrap(ResultUtils.wrapFailure(throwable));
        }
        Throwable failure = Result.exceptionOrNull(cleanupResult);
        if (failure != null) {
            Logger.instance.warn("hyperos_transition_root", "Cleanup failed", failure);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is. The return type
        // exists only so that callers can write throw rethrow(...).
        throw (T) thrown;
    }
}
