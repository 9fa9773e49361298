/*
 * Installs window manager hooks that adapt the input method to a scaled workbench layout on
 * display 0, and holds the logic those hooks call. The install methods resolve hidden platform
 * classes, methods and fields by reflection and store them in immutable handle bundles in static
 * fields. They then deoptimize related methods, and only after that register the hookers. At call
 * time, computeImeInsets checks that the window is a full-screen task on display 0 with the
 * workbench active, and toPixelInset converts the keyboard height into the app's unscaled pixels.
 * growImeFrame and growImeHint write the enlarged values into copies of the platform objects. The
 * context, the log counters and the once-only warning keys are process-wide static state.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowInsets;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.ranges.RangesKt;

public final class WorkspaceImeHook {
    /**
     * Single shared instance; the hookers reach its logic through the static helpers below.
     */
    public static final WorkspaceImeHook instance = new WorkspaceImeHook();

    /**
     * Used to match sourceAt(int) and setFrame(int, int, int, int) during member lookup.
     */
    public static final Class intType;

    static {
        intType = int.class;
    }

    /**
     * Counts kept placeholders; ImeParentHooker logs only when the previous count is 0.
     */
    public static final AtomicInteger placeholderLogCount = new AtomicInteger();

    /**
     * Caps the inset growth log at three messages, since only previous counts 0 to 2 pass the
     * check.
     */
    public static final AtomicInteger insetsLogCount = new AtomicInteger();

    public static final AtomicInteger hintLogCount = new AtomicInteger();

    /**
     * Null until hookInsetsDispatch has resolved every member, which keeps growImeFrame a no-op
     * before then.
     */
    public static volatile InsetsSourceHandles insetsSourceHandles;

    /**
     * Set by InsetsLayoutHooker after its first failure, so its warning is written once.
     */
    public static boolean insetsHookDisabled;

    /**
     * Published by hookInsetsSourceControls before its hook is registered; while null, growImeHint
     * returns at once.
     */
    public static volatile SourceControlHandles sourceControlHandles;

    public static boolean hintHookDisabled;

    /**
     * Keys of the form category:message already logged by logOnce; messages that embed values are
     * logged once per distinct value.
     */
    public static final ConcurrentHashMap.KeySetView reportedWarnings = ConcurrentHashMap.newKeySet();

    public static final boolean getHintHookDisabled() {
        return hintHookDisabled;
    }

    public static final void setHintHookDisabled(boolean value) {
        hintHookDisabled = value;
    }

    public static final AtomicInteger getPlaceholderLogCount() {
        return placeholderLogCount;
    }

    public static final void invokeHintGrowth(WorkspaceImeHook instance, Object wm, Object controls) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        instance.growImeHint(wm, controls);
    }

    public static final boolean isInsetsHookDisabled() {
        return insetsHookDisabled;
    }

    public static final void setInsetsHookDisabled(boolean value) {
        insetsHookDisabled = value;
    }

    public static final void invokeFrameGrowth(WorkspaceImeHook instance, Object wm, Object state) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        instance.growImeFrame(wm, state);
    }

    /**
     * Set by ImeParentHooker after its first failure to keep the warning from repeating.
     */
    public static boolean parentHookDisabled;

    /**
     * Last workbench state seen by ImeAttachHooker, used to log only transitions.
     */
    public static volatile boolean attachDetached;

    /**
     * Set by ImeAttachHooker after its first failure to keep the warning from repeating.
     */
    public static boolean attachHookDisabled;

    public static volatile WindowStateHandles windowStateHandles;

    /**
     * First Context resolved from the window manager service; once set, every later lookup returns
     * it without reflection.
     */
    public static volatile Context appContext;

    public static final void setParentHookDisabled(boolean z) {
        parentHookDisabled = z;
    }

    public static final boolean isParentHookDisabled() {
        return parentHookDisabled;
    }

    public static final boolean isAttachHookDisabled() {
        return attachHookDisabled;
    }

    public static final void setAttachHookDisabled(boolean z) {
        attachHookDisabled = z;
    }

    public static final Context resolveContext(WorkspaceImeHook instance, Field field, Field field2, Object windowState) {
        return instance.resolveAppContext(field, field2, windowState);
    }

    public static final void setAttachDetached(boolean z) {
        attachDetached = z;
    }

    public static final boolean isAttachDetached() {
        return attachDetached;
    }

    /**
     * Raises the top of the input method frame in a filled insets state, so the reported height
     * follows toPixelInset's conversion of the keyboard height. Every unmet precondition returns
     * without touching the state, and unexpected ones are logged once per message.
     */
    public final void growImeFrame(Object wm, Object state) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        InsetsSourceHandles h = insetsSourceHandles;
        if (h == null || state == null) {
            return;
        }
        // Null means the window is not one the workbench scaling applies to.
        WorkspaceGeometry g = computeImeInsets(wm);
        if (g == null) {
            return;
        }
        Object source = findImeSource(state, h);
        if (source == null) {
            logWarning("workspace_ime_insets", "inset: no IME source");
            return;
        }
        // Only an explicit false stops here; a null or non-Boolean result is treated as visible.
        Object objInvoke = h.getIsVisibleMethod().invoke(source, (Object[]) null);
        if (Intrinsics.areEqual(objInvoke, Boolean.FALSE)) {
            logWarning("workspace_ime_insets", "inset: IME source hidden");
            return;
        }
        Rect rectReadImeFrame = readImeFrame(source, h);
        if (rectReadImeFrame == null) {
            logWarning("workspace_ime_insets", "inset: cannot read IME frame");
            return;
        }
        // Rejects empty frames and frames touching the top edge, which give no usable keyboard
        // height.
        if (rectReadImeFrame.width() <= 0 || rectReadImeFrame.height() <= 0 || rectReadImeFrame.top <= 0) {
            logWarning("workspace_ime_insets", "inset: empty IME frame " + rectReadImeFrame);
            return;
        }
        // Example: a frame spanning 1800 to 2400 is 600 px high; if toPixelInset returns 800, the
        // new top is 2400 - 800 = 1600, clamped at 0.
        int iToPixelInset = toPixelInset(rectReadImeFrame.height(), g);
        int i = rectReadImeFrame.bottom;
        int i2 = RangesKt.coerceAtLeast(i - iToPixelInset, 0);
        // Only a larger inset is written; if the scaled height does not exceed the current one,
        // the state stays as filled.
        if (i2 < rectReadImeFrame.top) {
            // Publish a copy of the IME source whose top is raised to the scaled height.
            Object self = h.getSourceConstructor().newInstance(source);
            if (!writeImeFrame(self, rectReadImeFrame.left, i2, rectReadImeFrame.right, rectReadImeFrame.bottom, h)) {
                logWarning("workspace_ime_insets", "inset: cannot write IME frame");
                return;
            }
            // The frame was written on the copy, so the source object read above is not edited by
            // this method.
            h.getAddSourceMethod().invoke(state, self);
            if (insetsLogCount.getAndIncrement() < 3) {
                Logger.instance.info("workspace_ime_insets", "Grew the main app's input method inset " + (rectReadImeFrame.bottom - rectReadImeFrame.top) + "px -> " + (rectReadImeFrame.bottom - i2) + "px at scale " + g.getDensityScale());
            }
        }
    }

    /**
     * Walks the class and then each superclass, returning the first declared method with this
     * exact name and parameter types, so a subclass declaration wins over an inherited one. With
     * no types given, only parameterless methods match. The result is made accessible, and null
     * means there was no match in the whole hierarchy.
     */
    public final Method findMethod(Class<?> c, String name, Class<?>... classParameterTypes) {
        Iterator it = SequenceOps.map(Sequences.generateSeededSequence(c, given0 -> superclassForSearch((Class) given0)), given0 -> declaredMethodView((Class) given0)).iterator();
        Object obj = null;
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                Method method = (Method) next;
                if (Intrinsics.areEqual(method.getName(), name) && Arrays.equals(method.getParameterTypes(), classParameterTypes)) {
                    obj = next;
                    break;
                }
            } else {
                break;
            }
        }
        Method method = (Method) obj;
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        return method;
    }

    /**
     * Uses the same walk as findMethod but matches on name only, so a field in a subclass shadows
     * a same-named one higher up. Returns an accessible field or null.
     */
    public final Field findField(Class<?> c, String name) {
        Iterator it = SequenceOps.map(Sequences.generateSeededSequence(c, given0 -> superclassForFields((Class) given0)), given0 -> declaredFieldList((Class) given0)).iterator();
        Object obj = null;
        while (true) {
            if (it.hasNext()) {
                Object next = it.next();
                if (Intrinsics.areEqual(((Field) next).getName(), name)) {
                    obj = next;
                    break;
                }
            } else {
                break;
            }
        }
        Field field = (Field) obj;
        if (field == null) {
            return null;
        }
        field.setAccessible(true);
        return field;
    }

    public static Class superclassForFields(Class it) {
        return it.getSuperclass();
    }

    public static ElementIterable declaredFieldList(Class it) {
        return ArraysKt.asSequence(it.getDeclaredFields());
    }

    /**
     * Enlarges the bottom of the input method's insets hint in a filled control array. The first
     * non-null control whose type is the input method is copied and the copy gets the new hint. A
     * new array of the same component type, with only that slot replaced, is then set back; the
     * original array and control object are not written.
     */
    public final void growImeHint(Object wm, Object controls) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        SourceControlHandles h = sourceControlHandles;
        if (h == null || controls == null) {
            return;
        }
        WorkspaceGeometry g = computeImeInsets(wm);
        if (g == null) {
            return;
        }
        Object objInvoke = h.getGetMethod().invoke(controls, (Object[]) null);
        // Anything other than an Object array from get leaves the controls unchanged.
        Object[] arr = objInvoke instanceof Object[] ? (Object[]) objInvoke : null;
        if (arr == null) {
            return;
        }
        int length = arr.length;
        int i = -1;
        int i2 = 0;
        while (true) {
            if (i2 >= length) {
                break;
            }
            Object obj = arr[i2];
            // getType's result is compared with the boxed value of WindowInsets.Type.ime(), so
            // only an Integer of equal value matches.
            if (obj != null && Intrinsics.areEqual(h.getTypeMethod().invoke(obj, (Object[]) null), WindowInsets.Type.ime())) {
                i = i2;
                break;
            }
            i2++;
        }
        if (i < 0) {
            return;
        }
        Object objInvoke3 = h.getInsetsHintMethod().invoke(arr[i], (Object[]) null);
        Insets insets = objInvoke3 instanceof Insets ? (Insets) objInvoke3 : null;
        // No hint, or a bottom of 0 or less, means there is no keyboard inset to scale.
        if (insets == null || insets.bottom <= 0) {
            return;
        }
        int m = toPixelInset(insets.bottom, g);
        // Example: a hint bottom of 600 that scales to 900 on a 2400 px screen gives 900, while a
        // scaled 3000 would be capped at 2400; nothing is written unless the result exceeds the
        // old bottom.
        int heightM = RangesKt.coerceAtMost(m, g.getScreenHeight());
        if (heightM <= insets.bottom) {
            return;
        }
        // The copy constructor keeps the rest of the control; only the hint field is overwritten.
        Object hint = h.getHintConstructor().newInstance(arr[i]);
        h.getHintField().set(hint, Insets.of(insets.left, insets.top, insets.right, heightM));
        // Rebuild the control array with the IME entry replaced by the enlarged copy.
        Class component = arr.getClass().getComponentType();
        // Creating the array with the original component type keeps it acceptable to the set
        // method resolved at install time.
        Object newInstance = Array.newInstance((Class<?>) component, arr.length);
        int i3 = 0;
        for (Object obj2 : arr) {
            int i4 = i3;
            i3++;
            Array.set(newInstance, i4, i4 == i ? hint : obj2);
        }
        h.getSetMethod().invoke(controls, newInstance, Boolean.FALSE);
        if (hintLogCount.getAndIncrement() < 3) {
            Logger.instance.info("workspace_ime_insets", "Grew the main app's input method hint " + insets.bottom + "px -> " + heightM + "px at scale " + g.getDensityScale());
        }
    }

    /**
     * Returns the active workbench geometry only when every condition holds: rotation 0, a
     * positive density scale, the window on display 0, its task in windowing mode 1, and task
     * bounds equal to the full screen. Ordinary non-matching cases return null silently. Missing
     * data returns null through logOnce, which logs each distinct message once.
     */
    public final WorkspaceGeometry computeImeInsets(Object wm) throws IllegalAccessException, InvocationTargetException {
        WindowStateHandles h = windowStateHandles;
        if (h == null) {
            return null;
        }
        Object windowState = wm;
        if (windowState == null) {
            return null;
        }
        Context ctx = resolveAppContext(h.getWmServiceField(), h.getContextField(), wm);
        if (ctx == null) {
            // logOnce always returns null, so this line both records the cause and rejects the
            // window.
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: no workbench context");
        }
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        if (!bridge.isWorkspaceActive(ctx)) {
            return null;
        }
        WorkspaceGeometry g = bridge.getGeometry();
        if (g == null) {
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: no active geometry");
        }
        // A positive density scale also keeps the division in snapInsetPx defined for the
        // non-magnified case.
        if (g.getDisplayRotation() != 0 || g.getDensityScale() <= 0.0f) {
            return null;
        }
        Object displayContent = h.getDisplayContentField().get(wm);
        if (displayContent == null) {
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: no display");
        }
        Object objInvoke4 = h.getDisplayIdField().get(displayContent);
        Integer displayId = objInvoke4 instanceof Integer ? (Integer) objInvoke4 : null;
        if (displayId == null || displayId.intValue() != 0) {
            return null;
        }
        Object task = h.getTaskMethod().invoke(windowState, (Object[]) null);
        if (task == null) {
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: no task");
        }
        Object objInvoke5 = h.getWindowingModeMethod().invoke(task, (Object[]) null);
        Integer windowingMode = objInvoke5 instanceof Integer ? (Integer) objInvoke5 : null;
        // The log text calls any mode other than 1 not fullscreen.
        if (windowingMode == null || windowingMode.intValue() != 1) {
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: task not fullscreen");
        }
        Object bounds = h.getBoundsMethod().invoke(task, (Object[]) null);
        Rect screen = bounds instanceof Rect ? (Rect) bounds : null;
        if (screen == null) {
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: no task bounds");
        }
        // Example: a 1080x2400 geometry requires task bounds of exactly (0, 0, 1080, 2400); any
        // offset or size difference rejects the window.
        Rect full = new Rect(0, 0, g.getScreenWidth(), g.getScreenHeight());
        if (!Intrinsics.areEqual(screen, full)) {
            return (WorkspaceGeometry) (Object) logOnce("workspace_ime_insets", "inset: bounds " + screen + " not the screen " + g.getScreenWidth() + "x" + g.getScreenHeight());
        }
        return g;
    }

    /**
     * Hooks the display's shouldImeAttachedToApp with ImeAttachHooker and, when hookParent is set,
     * the parent computation as well. Missing required members go to Requirements.fail. Reflection
     * exceptions, such as a missing shouldImeAttachedToApp, are rethrown unchanged.
     */
    public final void hookWindowImeAttach(XposedModule module, ClassLoader classLoader, boolean hookParent) {
        try {
            Class displayContentClass = classLoader.loadClass("com.android.server.wm.DisplayContent");
            Method shouldImeAttachedToApp = displayContentClass.getDeclaredMethod("shouldImeAttachedToApp", (Class[]) null);
            shouldImeAttachedToApp.setAccessible(true);
            Field displayIdField = findField(displayContentClass, "mDisplayId");
            if (displayIdField == null) {
                Requirements.fail("No DisplayContent#mDisplayId");
                return;
            }
            Field wmServiceField = findField(displayContentClass, "mWmService");
            if (wmServiceField == null) {
                Requirements.fail("No DisplayContent#mWmService");
                return;
            }
            Field contextField = findField(wmServiceField.getType(), "mContext");
            if (contextField == null) {
                Requirements.fail("No WindowManagerService#mContext");
                return;
            }
            // Deoptimizing the methods around the IME attachment lets calls they may have inlined
            // reach the hook; a failure here is only logged, and the hook is still installed.
            Object deoptResult;
            try {
                Method[] declaredMethods = displayContentClass.getDeclaredMethods();
                List<Method> list = new ArrayList<>();
                for (Method it : declaredMethods) {
                    if (SetFactory.setOf(new String[]{"computeImeParent", "updateImeParent", "isImeAttachedToApp", "attachImeScreenshotOnTargetIfNeeded"}).contains(it.getName())) {
                        list.add(it);
                    }
                }
                for (Method target : list) {
                    module.deoptimize(target);
                }
                Method[] declaredMethods2 = classLoader.loadClass("com.android.server.wm.WindowState").getDeclaredMethods();
                List<Method> list2 = new ArrayList<>();
                for (Method it2 : declaredMethods2) {
                    if (Intrinsics.areEqual(it2.getName(), "needsRelativeLayeringToIme")) {
                        list2.add(it2);
                    }
                }
                for (Method target2 : list2) {
                    module.deoptimize(target2);
                }
                deoptResult = Result.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                deoptResult = Result.wrap(ResultUtils.wrapFailure(th));
            }
            Throwable failure = Result.exceptionOrNull(deoptResult);
            if (failure != null) {
                Logger.instance.warn("workspace_ime_attach", "IME attachment deoptimization unavailable", failure);
            }
            module.hook(shouldImeAttachedToApp).intercept(HookFactory.hook("workspace_ime_attach", new ImeAttachHooker(displayIdField, wmServiceField, contextField)));
            Logger.instance.info("workspace_ime_attach", "Installed display-level input method attachment for the workbench");
            if (hookParent) {
                hookImeParent(module, displayContentClass, displayIdField, wmServiceField, contextField);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Optional step: when computeImeParent or the placeholder field is absent, it logs and returns
     * without hooking instead of failing. Otherwise it deoptimizes the method, logging any
     * failure, and installs ImeParentHooker with the shared field handles.
     */
    public final void hookImeParent(XposedModule module, Class<?> cls, Field displayIdField, Field wmServiceField, Field contextField) {
        // No parameter types are given, so only a parameterless computeImeParent matches.
        Method method = findMethod(cls, "computeImeParent");
        Field field3 = findField(cls, "mImePlaceholder");
        if (method == null || field3 == null) {
            Logger.instance.info("workspace_ime_attach", "HyperOS keeps its own input method parent: computeImeParent=" + (method != null) + " placeholder=" + (field3 != null));
            return;
        }
        Object deoptResult;
        try {
            deoptResult = Result.wrap(module.deoptimize(method));
        } catch (Throwable th) {
            deoptResult = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable failure = Result.exceptionOrNull(deoptResult);
        if (failure != null) {
            Logger.instance.warn("workspace_ime_attach", "HyperOS IME parent deoptimization unavailable", failure);
        }
        module.hook(method).intercept(HookFactory.hook("workspace_ime_attach", new ImeParentHooker(displayIdField, wmServiceField, contextField, field3)));
        Logger.instance.info("workspace_ime_attach", "Installed the HyperOS display-level input method parent override");
    }

    /**
     * Locates fillInsetsSourceControls(InsetsSourceControl.Array, boolean) in the window class
     * hierarchy and resolves the array and control members growImeHint needs. It publishes them,
     * and only then hooks the method with InsetsHintHooker.
     */
    public final void hookInsetsSourceControls(XposedModule module, ClassLoader classLoader) {
        try {
            Class windowStateClass = classLoader.loadClass("com.android.server.wm.WindowState");
            Iterator it = SequenceOps.map(Sequences.generateSeededSequence(windowStateClass, given0 -> superclassForInsets((Class) given0)), given0 -> declaredMethodSeq((Class) given0)).iterator();
            Method method = null;
            while (true) {
                if (it.hasNext()) {
                    Method it2 = (Method) it.next();
                    // The array type is matched by name because it is only reachable through the
                    // target class loader.
                    if (Intrinsics.areEqual(it2.getName(), "fillInsetsSourceControls") && it2.getParameterTypes().length == 2 && Intrinsics.areEqual(it2.getParameterTypes()[0].getName(), "android.view.InsetsSourceControl$Array") && Intrinsics.areEqual(it2.getParameterTypes()[1], Boolean.TYPE)) {
                        method = it2;
                        break;
                    }
                } else {
                    break;
                }
            }
            Method fillInsetsSourceControls = method;
            if (fillInsetsSourceControls == null) {
                Requirements.fail("No WindowState#fillInsetsSourceControls");
                return;
            }
            fillInsetsSourceControls.setAccessible(true);
            // Taking the array class from the found method's parameter keeps it tied to the same
            // class loader as the target.
            Class array = fillInsetsSourceControls.getParameterTypes()[0];
            Class sourceControl = classLoader.loadClass("android.view.InsetsSourceControl");
            Method get = findMethod(array, "get");
            if (get == null) {
                Requirements.fail("No InsetsSourceControl.Array#get");
                return;
            }
            // set is looked up directly on the array class with get's return type, so it must be
            // declared there; a NoSuchMethodException is rethrown below.
            Method setMethod = array.getDeclaredMethod("set", get.getReturnType(), Boolean.TYPE);
            setMethod.setAccessible(true);
            Method type = findMethod(sourceControl, "getType");
            if (type == null) {
                Requirements.fail("No InsetsSourceControl#getType");
                return;
            }
            Method insetsHint = findMethod(sourceControl, "getInsetsHint");
            if (insetsHint == null) {
                Requirements.fail("No InsetsSourceControl#getInsetsHint");
                return;
            }
            // Copy constructor used to clone a control before its hint is changed.
            Constructor constructor = sourceControl.getDeclaredConstructor(sourceControl);
            constructor.setAccessible(true);
            Field hintField = findField(sourceControl, "mInsetsHint");
            if (hintField == null) {
                Requirements.fail("No InsetsSourceControl#mInsetsHint");
                return;
            }
            // Published before the hook is installed, so the first intercepted call already finds
            // the handles.
            sourceControlHandles = new SourceControlHandles(get, setMethod, type, insetsHint, constructor, hintField);
            module.hook(fillInsetsSourceControls).intercept(HookFactory.hook("workspace_ime_insets", new InsetsHintHooker()));
            Logger.instance.info("workspace_ime_insets", "Installed native keyboard hint compensation for the main app");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Class superclassForInsets(Class it) {
        return it.getSuperclass();
    }

    public static ElementIterable declaredMethodSeq(Class it) {
        return ArraysKt.asSequence(it.getDeclaredMethods());
    }

    /**
     * Resolves fillInsetsState(InsetsState, boolean) along with every state, source, window,
     * display and task member used by growImeFrame and computeImeInsets. It publishes both handle
     * bundles and deoptimizes two resize and control-change methods. It then hooks fillInsetsState
     * with InsetsLayoutHooker. A missing member returns before anything is published.
     */
    public final void hookInsetsDispatch(XposedModule module, ClassLoader classLoader) {
        try {
            Class windowStateClass = classLoader.loadClass("com.android.server.wm.WindowState");
            Iterator it = SequenceOps.map(Sequences.generateSeededSequence(windowStateClass, given0 -> superclassForMethods((Class) given0)), given0 -> declaredMethodList((Class) given0)).iterator();
            Method method = null;
            while (true) {
                if (it.hasNext()) {
                    Method it2 = (Method) it.next();
                    if (Intrinsics.areEqual(it2.getName(), "fillInsetsState") && it2.getParameterTypes().length == 2 && Intrinsics.areEqual(it2.getParameterTypes()[0].getName(), "android.view.InsetsState") && Intrinsics.areEqual(it2.getParameterTypes()[1], Boolean.TYPE)) {
                        method = it2;
                        break;
                    }
                } else {
                    break;
                }
            }
            Method fillInsetsState = method;
            if (fillInsetsState == null) {
                Requirements.fail("No WindowState#fillInsetsState");
                return;
            }
            fillInsetsState.setAccessible(true);
            Class state = fillInsetsState.getParameterTypes()[0];
            Method size = findMethod(state, "sourceSize");
            if (size == null) {
                Requirements.fail("No InsetsState#sourceSize");
                return;
            }
            Method sourceAt = findMethod(state, "sourceAt", intType);
            if (sourceAt == null) {
                Requirements.fail("No InsetsState#sourceAt");
                return;
            }
            // The source class is taken from sourceAt's return type rather than loaded by name.
            Class source = sourceAt.getReturnType();
            Method type = findMethod(source, "getType");
            if (type == null) {
                Requirements.fail("No InsetsSource#getType");
                return;
            }
            Method visible = findMethod(source, "isVisible");
            if (visible == null) {
                Requirements.fail("No InsetsSource#isVisible");
                return;
            }
            // Older platforms only offer the Rect-out-parameter variants of getFrame/setFrame.
            Method frameMethod = findMethod(source, "getFrame");
            // Each getter and setter pair keeps exactly one non-null handle: the Rect form is
            // looked up only when the direct form is missing, and both missing fails.
            Method frameRectMethod = frameMethod == null ? findMethod(source, "getFrame", Rect.class) : null;
            if (frameMethod == null && frameRectMethod == null) {
                Requirements.fail("No InsetsSource#getFrame");
                return;
            }
            Method setFrameMethod = findMethod(source, "setFrame", intType, intType, intType, intType);
            Method setFrameRectMethod = setFrameMethod == null ? findMethod(source, "setFrame", Rect.class) : null;
            if (setFrameMethod == null && setFrameRectMethod == null) {
                Requirements.fail("No InsetsSource#setFrame");
                return;
            }
            // Copy constructor growImeFrame uses so that the raised frame is written on a new
            // source.
            Constructor constructor = source.getDeclaredConstructor(source);
            constructor.setAccessible(true);
            // addSource must accept exactly the source class, because the copy made in
            // growImeFrame is passed to it.
            Method addSourceMethod = findMethod(state, "addSource", source);
            if (addSourceMethod == null) {
                Requirements.fail("No InsetsState#addSource");
                return;
            }
            Field wmServiceField = findField(windowStateClass, "mWmService");
            if (wmServiceField == null) {
                Requirements.fail("No WindowState#mWmService");
                return;
            }
            Field contextField = findField(wmServiceField.getType(), "mContext");
            if (contextField == null) {
                Requirements.fail("No WindowManagerService#mContext");
                return;
            }
            Field displayContentField = findField(windowStateClass, "mDisplayContent");
            if (displayContentField == null) {
                Requirements.fail("No WindowState#mDisplayContent");
                return;
            }
            // Resolved on DisplayContent because computeImeInsets reads the id from the object
            // held in mDisplayContent.
            Field displayIdField = findField(classLoader.loadClass("com.android.server.wm.DisplayContent"), "mDisplayId");
            if (displayIdField == null) {
                Requirements.fail("No DisplayContent#mDisplayId");
                return;
            }
            Method taskMethod = findMethod(windowStateClass, "getTask");
            if (taskMethod == null) {
                Requirements.fail("No WindowState#getTask");
                return;
            }
            Class task = taskMethod.getReturnType();
            Method windowingMode = findMethod(task, "getWindowingMode");
            if (windowingMode == null) {
                Requirements.fail("No Task#getWindowingMode");
                return;
            }
            Method boundsMethod = findMethod(task, "getBounds");
            if (boundsMethod == null) {
                Requirements.fail("No Task#getBounds");
                return;
            }
            // Both bundles are assigned before the hook below, which the null checks at the top of
            // computeImeInsets and growImeFrame rely on.
            windowStateHandles = new WindowStateHandles(wmServiceField, contextField, displayContentField, displayIdField, taskMethod, windowingMode, boundsMethod);
            insetsSourceHandles = new InsetsSourceHandles(size, sourceAt, type, visible, frameMethod, frameRectMethod, setFrameMethod, setFrameRectMethod, constructor, addSourceMethod);
            Object deoptResult;
            try {
                // reportResized and notifyInsetsControlChanged are deoptimized so calls they may
                // have inlined reach the hooked method; failure is only logged.
                Method[] declaredMethods = windowStateClass.getDeclaredMethods();
                List<Method> list = new ArrayList<>();
                for (Method it3 : declaredMethods) {
                    if (Intrinsics.areEqual(it3.getName(), "reportResized") || Intrinsics.areEqual(it3.getName(), "notifyInsetsControlChanged")) {
                        list.add(it3);
                    }
                }
                for (Method target : list) {
                    module.deoptimize(target);
                }
                deoptResult = Result.wrap(UnitValue.INSTANCE);
            } catch (Throwable th) {
                deoptResult = Result.wrap(ResultUtils.wrapFailure(th));
            }
            Throwable failure = Result.exceptionOrNull(deoptResult);
            if (failure != null) {
                Logger.instance.warn("workspace_ime_insets", "Insets dispatch deoptimization unavailable", failure);
            }
            module.hook(fillInsetsState).intercept(HookFactory.hook("workspace_ime_insets", new InsetsLayoutHooker()));
            Logger.instance.info("workspace_ime_insets", "Installed native keyboard inset compensation for the main app");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Scans indexes 0 to sourceSize - 1 and returns the first non-null source whose getType equals
     * the input method type. Returns null when none matches or the size is not an Integer.
     */
    public final Object findImeSource(Object state, InsetsSourceHandles h) throws IllegalAccessException, InvocationTargetException {
        int ime = WindowInsets.Type.ime();
        Object objInvoke = h.getSourceSizeMethod().invoke(state, (Object[]) null);
        Integer count = objInvoke instanceof Integer ? (Integer) objInvoke : null;
        if (count == null) {
            return null;
        }
        int count2 = count.intValue();
        for (int i = 0; i < count2; i++) {
            Object objInvoke2 = h.getSourceAtMethod().invoke(state, Integer.valueOf(i));
            if (objInvoke2 != null) {
                Object source = objInvoke2;
                Object objInvoke3 = h.getTypeMethod().invoke(source, (Object[]) null);
                Integer type = objInvoke3 instanceof Integer ? (Integer) objInvoke3 : null;
                if (type != null && type.intValue() == ime) {
                    return source;
                }
            }
        }
        return null;
    }

    /**
     * Returns a private copy of the source frame, or null on any exception. The parameterless
     * getter's Rect is copied so later edits cannot touch the source. The out-parameter form fills
     * a new Rect, and a returned Rect, if any, is copied in its place.
     */
    public final Rect readImeFrame(Object source, InsetsSourceHandles h) {
        Object obj;
        try {
            Method frameMethod = h.getFrameMethod();
            Rect rect;
            if (frameMethod != null) {
                Object objInvoke2 = frameMethod.invoke(source, (Object[]) null);
                if (objInvoke2 == null) {
                    // A null frame becomes an exception that is caught below, so the method
                    // answers null.
                    throw new NullPointerException("null cannot be cast to non-null type android.graphics.Rect");
                }
                rect = new Rect((Rect) objInvoke2);
            } else {
                rect = new Rect();
                Method frameRectMethod = h.getFrameRectMethod();
                Object objInvoke;
                if (frameRectMethod == null) {
                    objInvoke = null;
                } else {
                    objInvoke = frameRectMethod.invoke(source, rect);
                }
                if (objInvoke instanceof Rect) {
                    rect = new Rect((Rect) objInvoke);
                }
            }
            obj = Result.wrap(rect);
        } catch (Throwable th) {
            obj = Result.wrap(ResultUtils.wrapFailure(th));
        }
        return (Rect) (Result.isFailure(obj) ? null : obj);
    }

    /**
     * Writes the frame with whichever setter was resolved; returns false only when the call
     * throws.
     */
    public final boolean writeImeFrame(Object target, int left, int top, int right, int bottom, InsetsSourceHandles h) {
        Method setFrameMethod = h.getSetFrameMethod();
        Object obj;
        try {
            Object value;
            if (setFrameMethod != null) {
                value = setFrameMethod.invoke(target, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right), Integer.valueOf(bottom));
            } else {
                Method setFrameRectMethod = h.getSetFrameRectMethod();
                value = setFrameRectMethod != null ? setFrameRectMethod.invoke(target, new Rect(left, top, right, bottom)) : null;
            }
            obj = Result.wrap(value);
        } catch (Throwable th) {
            obj = Result.wrap(ResultUtils.wrapFailure(th));
        }
        return Result.isSuccess(obj);
    }

    /**
     * Converts a keyboard height in screen pixels into an inset for the unscaled app. In immersive
     * mode it adds 12 dp rounded to pixels. With magnification it uses getSidebarCenter and the
     * content scale; otherwise it uses the minimum offset and the density scale. In both cases the
     * room below the content is the screen height minus the offset minus the scaled screen height.
     */
    public final int toPixelInset(int designPx, WorkspaceGeometry g) {
        int padding;
        if (g.getImmersive()) {
            // 12dp of extra room in immersive mode.
            Context context = appContext;
            Resources resources;
            DisplayMetrics displayMetrics;
            float density;
            // Each step is null-checked; a missing Context gives density 0 and so no padding.
            if (context != null && (resources = context.getResources()) != null && (displayMetrics = resources.getDisplayMetrics()) != null) {
                density = displayMetrics.density;
            } else {
                density = 0.0f;
            }
            // Example: a density of 2.75 gives round(33.0) = 33 px of padding.
            padding = kotlin.math.MathKt.roundToInt(12.0f * density);
        } else {
            padding = 0;
        }
        // Magnification switches both the offset and the scale used below.
        boolean magnify = NextepProperties.instance.isMagnificationEnabled();
        float contentBottom = magnify ? g.getSidebarCenter() : g.getMinOffset();
        float contentScale;
        if (magnify) {
            contentScale = g.getContentScale();
        } else {
            contentScale = g.getDensityScale();
        }
        // Example without magnification: a 2400 px screen at scale 0.5 with offset 1000 leaves
        // 2400 - (1000 + 1200) = 200 px below the content, so an 800 px keyboard yields (800 -
        // 200) / 0.5 = 1200.
        return snapInsetPx(designPx, contentScale, padding, g.getScreenHeight() - (contentBottom + g.getScreenHeight() * contentScale));
    }

    /**
     * Subtracts the room below the content from the keyboard height plus padding, divides by the
     * scale and rounds. A keyboard that fits entirely in that room gives a negative value, which
     * is clamped to 0.
     */
    public final int snapInsetPx(int designPx, float scale, int padding, float belowContent) {
        float rawSize = (designPx + padding) - belowContent;
        return RangesKt.coerceAtLeast(kotlin.math.MathKt.roundToInt(rawSize / scale), 0);
    }

    /**
     * True only when all four conditions hold; ImeParentHooker always passes true for post.
     */
    public final boolean shouldKeepPlaceholder(boolean post, boolean runtimeEnabled, int displayId, boolean hasPlaceholder) {
        return post && runtimeEnabled && displayId == 0 && hasPlaceholder;
    }

    public static Class superclassForSearch(Class it) {
        return it.getSuperclass();
    }

    public static ElementIterable declaredMethodView(Class it) {
        return ArraysKt.asSequence(it.getDeclaredMethods());
    }

    public static Class superclassForMethods(Class it) {
        return it.getSuperclass();
    }

    public static ElementIterable declaredMethodList(Class it) {
        return ArraysKt.asSequence(it.getDeclaredMethods());
    }

    /**
     * Logs a message at info level the first time its category and text are seen, and always
     * returns null so callers can return its result as a failed lookup.
     */
    public final Void logOnce(String category, String message) {
        if (reportedWarnings.add(category + ":" + message)) {
            Logger.instance.info(category, message);
        }
        return null;
    }

    /**
     * Same once-only behaviour as logOnce, at the same info level.
     */
    public final void logWarning(String category, String message) {
        logOnce(category, message);
    }

    /**
     * Returns the cached Context if one exists. Otherwise it reads the service object from the
     * given object's field and then that service's Context field, caching a non-null result. It
     * works for any object declaring the service field, since the display and window hooks each
     * pass their own.
     */
    public final Context resolveAppContext(Field wmServiceField, Field contextField, Object windowState) {
        Context ctx = appContext;
        if (ctx != null) {
            return ctx;
        }
        Object obj;
        try {
            Object objInvoke = null;
            Object objInvoke2 = wmServiceField.get(windowState);
            if (objInvoke2 != null) {
                objInvoke = contextField.get(objInvoke2);
            }
            obj = Result.wrap(objInvoke instanceof Context ? (Context) objInvoke : null);
        } catch (Throwable th) {
            obj = Result.wrap(ResultUtils.wrapFailure(th));
        }
        // Failures and non-Context values both produce null, leaving the cache empty so a later
        // call retries.
        Context resolved = (Context) (Result.isFailure(obj) ? null : obj);
        if (resolved != null) {
            appContext = resolved;
        }
        return resolved;
    }

    /**
     * Throws the given throwable unchanged, checked or not, through an unchecked generic cast; the
     * declared return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Members resolved by hookInsetsDispatch for reading, copying and re-adding inset sources;
     * fixed once built.
     */
    public static final class InsetsSourceHandles {
        public final Method sourceSizeMethod;
        public final Method sourceAtMethod;
        public final Method typeMethod;
        public final Method isVisibleMethod;
        public final Method frameMethod;
        public final Method frameRectMethod;
        public final Method setFrameMethod;
        public final Method setFrameRectMethod;
        public final Constructor sourceConstructor;
        public final Method addSourceMethod;

        public final Method getSourceSizeMethod() {
            return this.sourceSizeMethod;
        }

        public final Method getSourceAtMethod() {
            return this.sourceAtMethod;
        }

        public final Method getTypeMethod() {
            return this.typeMethod;
        }

        public final Method getIsVisibleMethod() {
            return this.isVisibleMethod;
        }

        public final Method getFrameMethod() {
            return this.frameMethod;
        }

        public final Method getFrameRectMethod() {
            return this.frameRectMethod;
        }

        public final Method getSetFrameMethod() {
            return this.setFrameMethod;
        }

        public final Method getSetFrameRectMethod() {
            return this.setFrameRectMethod;
        }

        public final Constructor getSourceConstructor() {
            return this.sourceConstructor;
        }

        public final Method getAddSourceMethod() {
            return this.addSourceMethod;
        }

        public InsetsSourceHandles(Method sourceSizeMethod, Method sourceAtMethod, Method typeMethod, Method isVisibleMethod, Method frameMethod, Method frameRectMethod, Method setFrameMethod, Method setFrameRectMethod, Constructor sourceConstructor, Method addSourceMethod) {
            this.sourceSizeMethod = sourceSizeMethod;
            this.sourceAtMethod = sourceAtMethod;
            this.typeMethod = typeMethod;
            this.isVisibleMethod = isVisibleMethod;
            this.frameMethod = frameMethod;
            this.frameRectMethod = frameRectMethod;
            this.setFrameMethod = setFrameMethod;
            this.setFrameRectMethod = setFrameRectMethod;
            this.sourceConstructor = sourceConstructor;
            this.addSourceMethod = addSourceMethod;
        }
    }

    /**
     * Members resolved by hookInsetsSourceControls for reading and replacing entries of a source
     * control array.
     */
    public static final class SourceControlHandles {
        public final Method getMethod;
        public final Method setMethod;
        public final Method typeMethod;
        public final Method insetsHintMethod;
        public final Constructor hintConstructor;
        public final Field hintField;

        public final Method getGetMethod() {
            return this.getMethod;
        }

        public final Method getSetMethod() {
            return this.setMethod;
        }

        public final Method getTypeMethod() {
            return this.typeMethod;
        }

        public final Method getInsetsHintMethod() {
            return this.insetsHintMethod;
        }

        public final Constructor getHintConstructor() {
            return this.hintConstructor;
        }

        public final Field getHintField() {
            return this.hintField;
        }

        public SourceControlHandles(Method getMethod, Method setMethod, Method typeMethod, Method insetsHintMethod, Constructor hintConstructor, Field hintField) {
            this.getMethod = getMethod;
            this.setMethod = setMethod;
            this.typeMethod = typeMethod;
            this.insetsHintMethod = insetsHintMethod;
            this.hintConstructor = hintConstructor;
            this.hintField = hintField;
        }
    }

    /**
     * Members resolved by hookInsetsDispatch that computeImeInsets uses to reach a window's
     * context, display id and task.
     */
    public static final class WindowStateHandles {
        public final Field wmServiceField;
        public final Field contextField;
        public final Field displayContentField;
        public final Field displayIdField;
        public final Method taskMethod;
        public final Method windowingModeMethod;
        public final Method boundsMethod;

        public final Field getWmServiceField() {
            return this.wmServiceField;
        }

        public final Field getContextField() {
            return this.contextField;
        }

        public final Field getDisplayContentField() {
            return this.displayContentField;
        }

        public final Field getDisplayIdField() {
            return this.displayIdField;
        }

        public final Method getTaskMethod() {
            return this.taskMethod;
        }

        public final Method getWindowingModeMethod() {
            return this.windowingModeMethod;
        }

        public final Method getBoundsMethod() {
            return this.boundsMethod;
        }

        public WindowStateHandles(Field wmServiceField, Field contextField, Field displayContentField, Field displayIdField, Method taskMethod, Method windowingModeMethod, Method boundsMethod) {
            this.wmServiceField = wmServiceField;
            this.contextField = contextField;
            this.displayContentField = displayContentField;
            this.displayIdField = displayIdField;
            this.taskMethod = taskMethod;
            this.windowingModeMethod = windowingModeMethod;
            this.boundsMethod = boundsMethod;
        }
    }
}
