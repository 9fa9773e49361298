/*
 * Makes windows on slot displays see the decor and insets layout that the default display would
 * compute for the same rotation and size. installHooks hooks DisplayPolicy.getDecorInsetsInfo and
 * WindowState.getInsetsState, and both hookers share one FrameFactory chosen from the
 * DisplayFrames constructors. resolveReference simulates the default display's layout and caches
 * the result briefly, keyed by rotation and size. Reflection helpers look up fields and methods by
 * name and cache the hits per runtime class. A single static INSTANCE holds this shared state, and
 * failures from either hook are logged only once for the whole process.
 */
package unnamed;

import android.os.SystemClock;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SlotNativeLayoutHook {
    public static final SlotNativeLayoutHook INSTANCE;
    /**
     * Holds at most eight entries keyed "rotation:width:height". It is a plain map, touched only
     * inside the synchronized resolveReference.
     */
    public static final LinkedHashMap layoutCache;
    /**
     * Shared by every area, so after the first failure from either hook no further failure is
     * logged.
     */
    public static final AtomicBoolean warningLogged;
    /**
     * Display ids whose visible input method inset has been dropped, used to limit that log line
     * to once per display.
     */
    public static final ConcurrentHashMap.KeySetView ignoredImeDisplays;
    /**
     * The reflection caches are concurrent because hooks can run on many threads. Keys are runtime
     * class names plus member name, and for methods the parameter count too.
     */
    public static final ConcurrentHashMap fieldCache;
    public static final ConcurrentHashMap methodCache;

    /**
     * A simulated default-display layout. It holds the uptime at creation, the DisplayPolicy it
     * came from, the decor insets info, and the simulated insets state.
     */
    public static final class Reference {
        public final long timestamp;
        public final Object policy;
        public final Object info;
        public final Object state;

        @Override
        public boolean equals(Object other) {
            // Compares the timestamp first, then policy, info and state with ouhloubl.arrfjha, in
            // that order.
            if (this == other) {
                return true;
            }

            if (!(other instanceof Reference)) {
                return false;
            }

            SlotNativeLayoutHook.Reference that = (SlotNativeLayoutHook.Reference) other;

            if (this.timestamp != that.timestamp) {
                return false;
            }

            if (!ouhloubl.arrfjha(this.policy, that.policy)) {
                return false;
            }

            if (!ouhloubl.arrfjha(this.info, that.info)) {
                return false;
            }

            if (!ouhloubl.arrfjha(this.state, that.state)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Calls hashCode on policy, info and state directly, so all three must be non-null
            // here.
            int result = Long.hashCode(this.timestamp);
            result = 31 * result + this.policy.hashCode();
            result = 31 * result + this.info.hashCode();
            result = 31 * result + this.state.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "Reference(timestamp="
                    + this.timestamp
                    + ", policy="
                    + this.policy
                    + ", info="
                    + this.info
                    + ", state="
                    + this.state
                    + ")";
        }

        public Reference(long timestamp, Object policy, Object info, Object state) {
            super();
            this.timestamp = timestamp;
            this.policy = policy;
            this.info = info;
            this.state = state;
        }

        public final long getTimestamp() {
            return timestamp;
        }

        public final Object getPolicy() {
            return policy;
        }

        public final Object getInfo() {
            return info;
        }

        public final Object getState() {
            return state;
        }
    }

    /**
     * True when the display info's name field is a String that passes tmvmfzl.fdnxdng against the
     * slot prefix. A missing info or a non-String name gives false.
     */
    public final boolean isSlotDisplay(Object displayContent) throws IllegalAccessException {
        Object displayInfo = this.getDisplayInfo(displayContent);
        Object name;
        if (displayInfo != null) {
            name = INSTANCE.getFieldValue(displayInfo, "name");
        } else {
            name = null;
        }

        String displayName;
        if (name instanceof String) {
            displayName = (String) name;
        } else {
            displayName = null;
        }

        return displayName != null && tmvmfzl.fdnxdng(displayName, "NeXtep-slot-", false, 2, null);
    }

    /**
     * True only for an exact name match, so this display is also accepted by isSlotDisplay, and
     * both hookers skip it.
     */
    public final boolean isImeSlot(Object displayContent) throws IllegalAccessException {
        Object displayInfo = this.getDisplayInfo(displayContent);
        Object name;
        if (displayInfo != null) {
            name = INSTANCE.getFieldValue(displayInfo, "name");
        } else {
            name = null;
        }

        return ouhloubl.arrfjha(name instanceof String ? (String) name : null, "NeXtep-slot-6");
    }

    public final Object getDisplayInfo(Object displayContent) {
        return ActivityTasks.INSTANCE.displayInfoOf(displayContent);
    }

    /**
     * Tries a getDisplayPolicy method first and falls back to the mDisplayPolicy field. If both
     * are null, vzizdnsay.sshnoyf is called and null is returned.
     */
    public final Object getDisplayPolicy(Object displayContent) throws IllegalAccessException, InvocationTargetException {
        Object displayPolicy = this.callMethodOrNull(displayContent, "getDisplayPolicy");
        if (displayPolicy == null) {
            displayPolicy = this.getFieldValue(displayContent, "mDisplayPolicy");
        }

        if (displayPolicy != null) {
            return displayPolicy;
        }
        vzizdnsay.sshnoyf("Required value was null.");
        return null;
    }

    /**
     * Synchronized so that concurrent hook calls read and write layoutCache one at a time. The
     * reference is built from the default display reached through mWmService and mRoot, not from
     * the slot display passed in.
     */
    public final synchronized SlotNativeLayoutHook.Reference resolveReference(
            Object slotDisplayContent,
            int rotation,
            int width,
            int height,
            FrameFactory frameFactory
    ) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Object wms = this.getFieldValue(slotDisplayContent, "mWmService");
        if (wms == null) {
            throw new IllegalStateException("Required value was null.");
        }
        Object root = this.getFieldValue(wms, "mRoot");
        if (root == null) {
            throw new IllegalStateException("Required value was null.");
        }
        Object displayContent = ActivityTasks.INSTANCE.defaultDisplayOf(root);
        if (displayContent == null) {
            throw new IllegalStateException("Required value was null.");
        }
        Object displayPolicy = this.getDisplayPolicy(displayContent);
        String cacheKey = rotation + ":" + width + ":" + height;
        long now = SystemClock.uptimeMillis();
        // A cached entry is reused only for the same policy and for less than a second.
        SlotNativeLayoutHook.Reference cached = (SlotNativeLayoutHook.Reference) layoutCache.get(cacheKey);
        if (cached != null) {
            // Policy is compared by identity, so an entry made for a different DisplayPolicy
            // object is rebuilt. Example: an entry stamped at 5000 ms is reused at 5999 and
            // rebuilt at 6000.
            if (cached.getPolicy() != displayPolicy || now - cached.getTimestamp() >= 1000L) {
                cached = null;
            }

            if (cached != null) {
                return cached;
            }
        }

        // The decor info comes from the real method through reflection, so it passes back through
        // DecorInsetsHooker, which leaves it unchanged because the default display fails the slot
        // check.
        Object info = this.callMethod(displayPolicy, "getDecorInsetsInfo", rotation, width, height);
        if (info == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // The frames are simulated on the default display with the requested rotation and size.
        // The insets state read back afterwards is what InsetsStateHooker copies sources from.
        Object displayFrames = frameFactory.invokeMethod(displayContent, rotation, width, height);
        this.callMethod(displayPolicy, "simulateLayoutDisplay", displayFrames);
        Object insetsState = this.getFieldValue(displayFrames, "mInsetsState");
        if (insetsState == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // Once eight keys are stored, the whole map is cleared before the new entry goes in,
        // rather than dropping a single entry.
        if (layoutCache.size() >= 8) {
            layoutCache.clear();
        }

        SlotNativeLayoutHook.Reference reference = new SlotNativeLayoutHook.Reference(now, displayPolicy, info, insetsState);
        layoutCache.put(cacheKey, reference);
        return reference;
    }

    public final void installHooks(XposedModule module, ClassLoader classLoader) {
        try {
            Class displayPolicyClass = classLoader.loadClass("com.android.server.wm.DisplayPolicy");
            Method getDecorInsetsInfo = displayPolicyClass.getDeclaredMethod(
                    "getDecorInsetsInfo", int.class, int.class, int.class
            );
            getDecorInsetsInfo.setAccessible(true);
            Class displayFramesClass = classLoader.loadClass("com.android.server.wm.DisplayFrames");
            // Resolved once here, so a DisplayFrames class with neither supported constructor
            // makes installation fail before any hook is placed.
            FrameFactory frameFactory = this.displayFramesFactory(displayFramesClass);
            module.hook(getDecorInsetsInfo).intercept(HookFactory.hook("slot_native_layout_decor", new DecorInsetsHooker(frameFactory)));
            Class windowStateClass = classLoader.loadClass("com.android.server.wm.WindowState");
            Method getInsetsState = windowStateClass.getDeclaredMethod("getInsetsState", boolean.class);
            getInsetsState.setAccessible(true);
            module.hook(getInsetsState).intercept(HookFactory.hook("slot_native_layout_insets", new InsetsStateHooker(frameFactory)));
            Logger.instance.info("slot_native_layout", "Installed native display layout matching for NeXtep slots");
        } catch (Throwable throwable) {
            // sneakyThrow never returns. Its RuntimeException return type only lets this line be
            // written as a throw, so the original throwable reaches the caller unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    public final FrameFactory displayFramesFactory(Class displayFramesClass) {
        // Prefer a no-argument constructor, else fall back to the seven-argument one.
        Constructor secondaryCtor = null;
        for (Constructor candidate : displayFramesClass.getDeclaredConstructors()) {
            if (candidate.getParameterCount() == 0) {
                secondaryCtor = candidate;
                break;
            }
        }

        if (secondaryCtor != null) {
            secondaryCtor.setAccessible(true);
            Constructor delegate = secondaryCtor;
            // With a no-argument constructor, the frames are filled by the display content's
            // updateDisplayFrames (createDisplayFrames).
            return (displayContent, rotation, width, height) -> createDisplayFrames(delegate, displayContent,
                    (Integer) rotation, (Integer) width, (Integer) height);
        }

        Constructor fullCtor = null;
        for (Constructor candidate : displayFramesClass.getDeclaredConstructors()) {
            if (candidate.getParameterCount() == 7) {
                fullCtor = candidate;
                break;
            }
        }

        if (fullCtor == null) {
            throw new IllegalStateException("Missing " + displayFramesClass.getSimpleName() + " constructor");
        }
        fullCtor.setAccessible(true);
        Constructor delegate = fullCtor;
        // With the seven-argument constructor, createDisplayLayout gathers cutout, rounded
        // corners, privacy bounds and shape for the rotation, then passes them in.
        return (displayContent, rotation, width, height) -> createDisplayLayout(delegate, displayContent,
                (Integer) rotation, (Integer) width, (Integer) height);
    }

    public final Object getFieldValue(Object instance, String name) throws IllegalAccessException {
        // Example key: a DisplayContent instance and "mDisplayId" give its class name followed by
        // "#mDisplayId". Subclasses get their own entries.
        String cacheKey = instance.getClass().getName() + "#" + name;
        Field field = (Field) fieldCache.get(cacheKey);
        if (field == null) {
            // superclassOf and findField are passed to the helper calls that produce the field.
            // Only a found field is cached, so a missing name is searched again on every call and
            // gives null.
            field = (Field) gypbnrcr.goynluu(
                    gypbnrcr.jdjhntx(omtbxkd.wvdkeobm(instance.getClass(), type -> superclassOf((Class) type)),
                            type -> findField(name, (Class) type))
            );
            if (field == null) {
                return null;
            }

            field.setAccessible(true);
            fieldCache.put(cacheKey, field);
        }

        return field.get(instance);
    }

    public final Method findMethod(Object instance, String name, int parameterCount) {
        // Matching uses name and parameter count only, never parameter types, so the first
        // overload with that count wins. The lookup walks parentClassOf through
        // getDeclaredMethodSequence.
        String cacheKey = instance.getClass().getName() + "#" + name + "/" + parameterCount;
        Method cachedMethod = (Method) methodCache.get(cacheKey);
        if (cachedMethod == null) {
            Iterator iterator = gypbnrcr.ialncpf(omtbxkd.wvdkeobm(instance.getClass(), type -> parentClassOf((Class) type)),
                    type -> getDeclaredMethodSequence((Class) type)).iterator();
            Method candidateMethod = null;

            while (iterator.hasNext()) {
                Method method = (Method) iterator.next();
                if (ouhloubl.arrfjha(method.getName(), name) && method.getParameterCount() == parameterCount) {
                    candidateMethod = method;
                    break;
                }
            }

            if (candidateMethod == null) {
                return null;
            }
            candidateMethod.setAccessible(true);
            methodCache.put(cacheKey, candidateMethod);
            return candidateMethod;
        }
        return cachedMethod;
    }

    public final Object callMethod(Object instance, String name, Object... args) throws IllegalAccessException, InvocationTargetException {
        // The count comes from args.length, so each caller's argument list picks the overload.
        // Boxed ints are unboxed by Method.invoke.
        Method method = this.findMethod(instance, name, args.length);
        if (method == null) {
            // A missing method becomes an IllegalStateException naming the class, method and
            // count, which each hooker's catch turns into a logged failure.
            throw new IllegalStateException("Missing " + instance.getClass().getSimpleName() + "#" + name + "/" + args.length);
        }
        return method.invoke(instance, args);
    }

    /**
     * Returns null both when no method matches and when the method itself returns null, and
     * callers cannot tell these apart.
     */
    public final Object callMethodOrNull(Object instance, String name, Object... args) throws IllegalAccessException, InvocationTargetException {
        Method method = this.findMethod(instance, name, args.length);
        if (method != null) {
            return method.invoke(instance, args);
        }
        return null;
    }

    public final void logFailureOnce(String area, Throwable throwable) {
        if (warningLogged.compareAndSet(false, true)) {
            Logger.instance.warn("slot_native_layout", area + " failed open", throwable);
        }
    }

    public static ElementIterable getDeclaredMethodSequence(Class type) {
        return tcbmlhjle.wvdkeobm(type.getDeclaredMethods());
    }

    public static Class superclassOf(Class type) {
        return type.getSuperclass();
    }

    public static Class parentClassOf(Class type) {
        return type.getSuperclass();
    }

    public static Object createDisplayFrames(
            Constructor delegate,
            Object state,
            int rotation,
            int width,
            int height
    ) throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // The empty frames object is passed to updateDisplayFrames together with rotation and
        // size, and then returned.
        Object displayFrames = delegate.newInstance(new Object[0]);
        INSTANCE.callMethod(state, "updateDisplayFrames", displayFrames, rotation, width, height);
        return displayFrames;
    }

    public static Object createDisplayLayout(
            Constructor delegate,
            Object state,
            int rotation,
            int width,
            int height
    ) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        SlotNativeLayoutHook hook = INSTANCE;
        Object displayInfo = hook.getDisplayInfo(state);
        // Each step checks for null, calls vzizdnsay.sshnoyf and returns null when a value is
        // missing.
        if (displayInfo == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object cutout = hook.callMethodOrNull(state, "calculateDisplayCutoutForRotation", rotation, Boolean.FALSE);
        if (cutout == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object roundedCorners = hook.callMethodOrNull(state, "calculateRoundedCornersForRotation", rotation);
        if (roundedCorners == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object privacyBoundsCache = hook.getFieldValue(state, "mPrivacyIndicatorBoundsCache");
        if (privacyBoundsCache == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object currentPrivacyBounds = hook.getFieldValue(state, "mCurrentPrivacyIndicatorBounds");
        if (currentPrivacyBounds == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        // Privacy bounds and display shape come from each cache's getOrCompute for this rotation.
        Object privacyBounds = hook.callMethodOrNull(privacyBoundsCache, "getOrCompute", rotation, currentPrivacyBounds);
        if (privacyBounds == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object displayShapeCache = hook.getFieldValue(state, "mDisplayShapeCache");
        if (displayShapeCache == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object initialDisplayShape = hook.getFieldValue(state, "mInitialDisplayShape");
        if (initialDisplayShape == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        Object displayShape = hook.callMethodOrNull(displayShapeCache, "getOrCompute", rotation, initialDisplayShape);
        if (displayShape == null) {
            vzizdnsay.sshnoyf("Required value was null.");
            return null;
        }
        // The first constructor argument is a fresh instance of that parameter's type, built by
        // its no-argument constructor, and the last is null.
        Object displayFrames = delegate.newInstance(
                delegate.getParameterTypes()[0].getDeclaredConstructor().newInstance(),
                displayInfo, cutout, roundedCorners, privacyBounds, displayShape, null
        );
        // update receives the same rotation-specific values along with the requested width and
        // height.
        hook.callMethod(displayFrames, "update", rotation, width, height, cutout, roundedCorners, privacyBounds, displayShape);
        return displayFrames;
    }

    public static final boolean checkSlotDisplay(SlotNativeLayoutHook hook, Object displayContent) throws IllegalAccessException {
        return hook.isSlotDisplay(displayContent);
    }

    public static final boolean checkImeSlot(SlotNativeLayoutHook hook, Object displayContent) throws IllegalAccessException {
        return hook.isImeSlot(displayContent);
    }

    public static final SlotNativeLayoutHook.Reference resolveSlotReference(
            SlotNativeLayoutHook hook,
            Object slotDisplayContent,
            int rotation,
            int width,
            int height,
            FrameFactory frameFactory
    ) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return hook.resolveReference(slotDisplayContent, rotation, width, height, frameFactory);
    }

    public static final Object callSlotMethod(SlotNativeLayoutHook hook, Object instance, String name, Object... args) throws IllegalAccessException, InvocationTargetException {
        return hook.callMethod(instance, name, args);
    }

    public static final Object getFieldOf(SlotNativeLayoutHook hook, Object instance, String name) throws IllegalAccessException {
        return hook.getFieldValue(instance, name);
    }

    public static final void logError(SlotNativeLayoutHook hook, String area, Throwable throwable) {
        hook.logFailureOnce(area, throwable);
    }

    public static final ConcurrentHashMap.KeySetView getIgnoredImeDisplays() {
        return ignoredImeDisplays;
    }

    public static Field findField(String name, Class type) {
        Object result;
        try {
            // getDeclaredField sees only fields declared on type itself, which is why
            // getFieldValue also passes superclassOf. When lsssqri.fkgafb reports the result, null
            // is returned.
            result = lsssqri.ejtuak(type.getDeclaredField(name));
        } catch (Throwable e) {
            result = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
        return (Field) (lsssqri.fkgafb(result) ? null : result);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // INSTANCE is assigned before the caches are created. This works because none of these
        // constructors reads the caches.
        SlotNativeLayoutHook instance = new SlotNativeLayoutHook();
        INSTANCE = instance;
        layoutCache = new LinkedHashMap();
        warningLogged = new AtomicBoolean(false);
        ignoredImeDisplays = ConcurrentHashMap.newKeySet();
        fieldCache = new ConcurrentHashMap();
        methodCache = new ConcurrentHashMap();
    }
}
