/*
 * Finds MIUI launcher animation classes and hooks them so window and desktop animations end at
 * once while the workspace setting asks for that. hookMiuiHomeAnim first resolves a short list of
 * known class names. If the window or desktop set comes out empty, a background thread instead
 * scans every launcher class in the loader's dex files and judges each one by the shape of its
 * methods and fields. Both paths end in hookAnimations. That method puts StartInHooker on window
 * animation starts and AnimToHooker on desktop animTo calls. The two hookers share state only
 * through the static lastEndTime.
 */
package unnamed;

import android.content.Context;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexFile;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MiuiHomeAnimHook {
    // Uptime until which desktop element animations are jumped to their end.
    public static volatile long lastEndTime;
    public static final MiuiHomeAnimHook INSTANCE = new MiuiHomeAnimHook();
    /**
     * Window animation classes, tried by name; each must still pass isAnimElement before it is
     * hooked.
     */
    public static final List recentsAnimClasses = CollectionUtils2.listOf("com.miui.home.recents.util.RectFSpringAnim");
    /**
     * Desktop element classes, tried by name; each must still yield a target from findAnimTarget.
     */
    public static final List animElementClasses;

    static {
        Iterable iterable = CollectionUtils2.listOf(new String[]{"ShortcutMenuLayerElement", "RecentBlurViewElement",
                "HomeLayerElement", "LocalWallpaperElement"});
        ArrayList list = new ArrayList<>(CollectionSizes.sizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            // Turns each simple name into a full name, e.g. "HomeLayerElement" becomes
            // "com.miui.home.recents.anim.HomeLayerElement".
            list.add("com.miui.home.recents.anim." + (String) iterator.next());
        }
        animElementClasses = list;
    }

    /**
     * The entries of a DexFile are the binary names of the classes it holds.
     */
    public static ElementIterable entryNames(DexFile dexFile) {
        Enumeration<String> entries = dexFile.entries();
        return Sequences.asSequence(kotlin.collections.CollectionsKt.iterator(entries));
    }

    /**
     * Reads the private pathList.dexElements array of BaseDexClassLoader through reflection and
     * maps each element's DexFile to the sequence of its entry names.
     */
    public final ElementIterable getDexEntries(ClassLoader classLoader) throws IllegalAccessException, NoSuchFieldException {
        Field declaredField = BaseDexClassLoader.class.getDeclaredField("pathList");
        declaredField.setAccessible(true);
        // Field.get throws IllegalArgumentException when the loader is not a BaseDexClassLoader;
        // scanAndHookMiuiHome catches and logs it.
        Object pathList = declaredField.get(classLoader);
        Field declaredField2 = pathList.getClass().getDeclaredField("dexElements");
        declaredField2.setAccessible(true);
        Object dexElements = declaredField2.get(pathList);
        // getDexFile returns null for elements without a DexFile, and mapNotNull drops those.
        return SequenceOps.map(SequenceOps.mapNotNull(ArrayOps.asSequence((Object[]) dexElements), MiuiHomeAnimHook::getDexFile),
                dexFile -> MiuiHomeAnimHook.entryNames((DexFile) dexFile));
    }

    /**
     * Returns the element's private dexFile value, or null when the element is null or the value
     * is not a DexFile. A missing field is rethrown unchanged.
     */
    public static DexFile getDexFile(Object element) {
        try {
            Field declaredField;
            Object value;
            if (element != null && (declaredField = element.getClass().getDeclaredField("dexFile")) != null) {
                declaredField.setAccessible(true);
                value = declaredField.get(element);
            } else {
                value = null;
            }
            if (value instanceof DexFile) {
                return (DexFile) value;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Keeps top-level launcher classes only: "com.miui.home.Launcher" passes, while
     * "com.miui.home.Launcher$1" and "android.app.Activity" fail.
     */
    public static boolean isHomeClass(String name) {
        return StringHelpers.startsWith$default(name, "com.miui.home.", false, 2, null) && !StringHelpers.contains$default(name, '$', false, 2, null);
    }

    public static final boolean checkDesktopSetting(MiuiHomeAnimHook hook) {
        return hook.isDesktopSettingEnabled();
    }

    public static final long getLastEndTime() {
        return lastEndTime;
    }

    public static Class superclassOf(Class cls) {
        return cls.getSuperclass();
    }

    public static final void setLastEndTime(long endTime) {
        lastEndTime = endTime;
    }

    /**
     * Loading with initialize=false keeps static initializers from running during the scan. Any
     * failure, such as ClassNotFoundException or a linkage error, yields null.
     */
    public final Class findClass(ClassLoader classLoader, String name) {
        Object objCreateFailure;
        try {
            Outcome.Companion companion = Outcome.Companion;
            objCreateFailure = Outcome.wrap(Class.forName(name, false, classLoader));
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.Companion;
            objCreateFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.isFailure(objCreateFailure)) {
            objCreateFailure = null;
        }
        return (Class) objCreateFailure;
    }

    /**
     * Recognises a window animation class by its declared no-arg methods. It needs one named
     * endAndDoFrame and at least one whose name starts with startIn.
     */
    public final boolean isAnimElement(Class target) {
        Object objCreateFailure;
        try {
            Outcome.Companion companion = Outcome.Companion;
            Method[] declaredMethods = target.getDeclaredMethods();
            ArrayList arrayList = new ArrayList();
            for (Method method : declaredMethods) {
                if (method.getParameterCount() == 0) {
                    arrayList.add(method);
                }
            }
            ArrayList arrayList2 = new ArrayList(CollectionSizes.sizeOrDefault(arrayList, 10));
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                arrayList2.add(((Method) it.next()).getName());
            }
            // Only names count here, so overloads collapse into one set entry.
            Set setDistinct = ListUtils.toSet(arrayList2);
            boolean matches = false;
            // Example: {endAndDoFrame, startInAnim, cancel} matches, {endAndDoFrame, cancel} does
            // not, and {startInAnim} fails at once.
            if (setDistinct.contains("endAndDoFrame") && !setDistinct.isEmpty()) {
                for (Object name : setDistinct) {
                    if (StringHelpers.startsWith$default((String) name, "startIn", false, 2, null)) {
                        matches = true;
                        break;
                    }
                }
            }
            objCreateFailure = Outcome.wrap(matches);
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.Companion;
            objCreateFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.isFailure(objCreateFailure)) {
            // Any reflection error, such as a missing dependency class, counts as not an animation
            // element.
            objCreateFailure = Boolean.FALSE;
        }
        return ((Boolean) objCreateFailure).booleanValue();
    }

    /**
     * Returns (target, (field, skipToEnd)) for a class that declares animTo(Object) and has a
     * field whose type, or a superclass of it, declares a no-arg skipToEnd. Otherwise it returns
     * null.
     */
    public final Pair findAnimTarget(Class target) {
        Object objCreateFailure;
        try {
            Outcome.Companion companion = Outcome.Companion;
            Method[] declaredMethods = target.getDeclaredMethods();
            Method methodFind = null;
            for (Method method : declaredMethods) {
                // The parameter list must be exactly one Object; animTo(String) or animTo(Object,
                // int) do not qualify.
                if (Util.areEqual(method.getName(), "animTo") && Arrays.equals(method.getParameterTypes(), new Class[]{Object.class})) {
                    methodFind = method;
                    break;
                }
            }
            if (methodFind == null) {
                // Returns null before any fields are examined.
                return null;
            }
            Pair found = null;
            for (Field field : target.getDeclaredFields()) {
                // Walk the field type and its superclasses for a no-arg skipToEnd().
                Iterator it = Sequences.generateSeededSequence(field.getType(), cls -> MiuiHomeAnimHook.superclassOf((Class) cls)).iterator();
                // The walk stops at the first class in the chain that declares a no-arg skipToEnd.
                // For a primitive or interface type the chain ends at once, because getSuperclass
                // gives null.
                Method skipToEnd = null;
                while (skipToEnd == null && it.hasNext()) {
                    for (Method candidate : ((Class) it.next()).getDeclaredMethods()) {
                        if (Util.areEqual(candidate.getName(), "skipToEnd") && candidate.getParameterCount() == 0) {
                            skipToEnd = candidate;
                            break;
                        }
                    }
                }
                // The first field the reflection lists that has a match is chosen, and any later
                // fields are ignored. Both members are made accessible so AnimToHooker can call
                // them on private members.
                if (skipToEnd != null) {
                    field.setAccessible(true);
                    skipToEnd.setAccessible(true);
                    found = BitmapPairFactory.pairOf(target, BitmapPairFactory.pairOf(field, skipToEnd));
                    break;
                }
            }
            objCreateFailure = Outcome.wrap(found);
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.Companion;
            objCreateFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        // Errors while reading fields or methods turn into null, so one bad class never stops the
        // scan.
        if (Outcome.isFailure(objCreateFailure)) {
            objCreateFailure = null;
        }
        return (Pair) objCreateFailure;
    }

    /**
     * Returns (window animation classes, desktop class to (field, skipToEnd)). One class may land
     * in both.
     */
    public final Pair scanHomeClasses(ClassLoader classLoader) throws IllegalAccessException, NoSuchFieldException {
        ArrayList arrayList = new ArrayList();
        // Insertion order keeps the dex discovery order for hooking and for the log line.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Iterator it = SequenceOps.filter(getDexEntries(classLoader), name -> MiuiHomeAnimHook.isHomeClass((String) name)).iterator();
        while (it.hasNext()) {
            Class classFindClass = INSTANCE.findClass(classLoader, (String) it.next());
            if (classFindClass != null) {
                if (INSTANCE.isAnimElement(classFindClass)) {
                    arrayList.add(classFindClass);
                }
                Pair animTarget = INSTANCE.findAnimTarget(classFindClass);
                if (animTarget != null) {
                    // Keyed by class, so a class met twice in the dex files is hooked only once.
                    linkedHashMap.put(animTarget.getFirst(), animTarget.getSecond());
                }
            }
        }
        return BitmapPairFactory.pairOf(arrayList, linkedHashMap);
    }

    /**
     * Runs on the scan thread. A scan failure is logged and nothing is hooked. On success, the
     * label "shape" in the log shows that classes were found by their members rather than by name.
     */
    public static void scanAndHookMiuiHome(ClassLoader classLoader, XposedModule xposed) {
        Object objCreateFailure;
        try {
            Outcome.Companion companion = Outcome.Companion;
            objCreateFailure = Outcome.wrap(INSTANCE.scanHomeClasses(classLoader));
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.Companion;
            objCreateFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        if (Outcome.isSuccess(objCreateFailure)) {
            Pair targetPair = (Pair) objCreateFailure;
            INSTANCE.hookAnimations(xposed, (List) targetPair.component1(), (Map) targetPair.component2(), "shape");
        }
        Throwable exception = Outcome.exceptionOrNull(objCreateFailure);
        if (exception != null) {
            Logger.instance.warn("miui_app_animation", "MiuiHome class scan failed", exception);
        }
    }

    /**
     * Entry point given the launcher's ClassLoader and the module.
     */
    public final void hookMiuiHomeAnim(XposedModule xposed, ClassLoader classLoader) {
        List list = recentsAnimClasses;
        ArrayList arrayList = new ArrayList();
        for (String str : (Iterable<String>) list) {
            Class classFindClass = INSTANCE.findClass(classLoader, str);
            if (classFindClass != null) {
                arrayList.add(classFindClass);
            }
        }
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            // Known class names that resolved but no longer have the expected methods are dropped
            // here.
            if (INSTANCE.isAnimElement((Class) obj)) {
                arrayList2.add(obj);
            }
        }
        List list2 = animElementClasses;
        ArrayList arrayList3 = new ArrayList();
        for (String str2 : (Iterable<String>) list2) {
            Class classFindClass2 = INSTANCE.findClass(classLoader, str2);
            Pair animTarget = classFindClass2 != null ? INSTANCE.findAnimTarget(classFindClass2) : null;
            if (animTarget != null) {
                arrayList3.add(animTarget);
            }
        }
        Map map = MapUtils.toMap(arrayList3);
        // The dex scan replaces the name lookup whenever either set is empty, so partly resolved
        // names are never hooked by themselves.
        if (arrayList2.isEmpty() || map.isEmpty()) {
            // Known class names did not resolve; fall back to scanning the dex files.
            final ClassLoader classLoader2 = classLoader;
            final XposedModule xposedModule = xposed;
            // The scan loads and inspects every launcher class, so it runs off the calling thread.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    MiuiHomeAnimHook.scanAndHookMiuiHome(classLoader2, xposedModule);
                }
            }, "NeXtep-MiuiHomeScan").start();
        } else {
            hookAnimations(xposed, arrayList2, map, "name");
        }
    }

    public final void hookAnimations(XposedModule xposedModule, List list, Map map, String str) {
        try {
            Object objCreateFailure;
            Object objCreateFailure2;
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Class cls = (Class) it.next();
                // isAnimElement already found this method among the class's no-arg methods, so the
                // lookup succeeds for classes coming from either path.
                Method declaredMethod = cls.getDeclaredMethod("endAndDoFrame", new Class[0]);
                declaredMethod.setAccessible(true);
                Method[] declaredMethods = cls.getDeclaredMethods();
                ArrayList arrayList = new ArrayList();
                for (Method method : declaredMethods) {
                    // Every no-arg startIn method is hooked with the same endAndDoFrame, so any
                    // entry into the animation triggers the skip.
                    if (StringHelpers.startsWith$default(method.getName(), "startIn", false, 2, null) && method.getParameterCount() == 0) {
                        arrayList.add(method);
                    }
                }
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    Method method2 = (Method) it2.next();
                    try {
                        Outcome.Companion companion = Outcome.Companion;
                        // Each hook is tried on its own, so one failure is logged and the other
                        // methods are still hooked.
                        objCreateFailure = Outcome.wrap(xposedModule.hook(method2).intercept(new StartInHooker(INSTANCE, declaredMethod)));
                    } catch (Throwable th) {
                        Outcome.Companion companion2 = Outcome.Companion;
                        objCreateFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
                    }
                    Throwable exception = Outcome.exceptionOrNull(objCreateFailure);
                    if (exception != null) {
                        Logger.instance.warn("miui_app_animation", "Hook failed " + cls.getName() + "." + method2.getName(), exception);
                    }
                }
            }
            Iterator it3 = map.entrySet().iterator();
            while (it3.hasNext()) {
                Map.Entry entry = (Map.Entry) it3.next();
                Class cls2 = (Class) entry.getKey();
                Pair targetPair = (Pair) entry.getValue();
                try {
                    Outcome.Companion companion3 = Outcome.Companion;
                    // Hooks the exact animTo(Object) overload that findAnimTarget checked for.
                    objCreateFailure2 = Outcome.wrap(xposedModule.hook(cls2.getDeclaredMethod("animTo", Object.class))
                            .intercept(new AnimToHooker(INSTANCE, targetPair, cls2)));
                } catch (Throwable th2) {
                    Outcome.Companion companion4 = Outcome.Companion;
                    objCreateFailure2 = Outcome.wrap(ResultUtils.wrapFailure(th2));
                }
                Throwable exception2 = Outcome.exceptionOrNull(objCreateFailure2);
                if (exception2 != null) {
                    Logger.instance.warn("miui_app_animation", "Hook failed " + cls2.getName() + ".animTo", exception2);
                }
            }
            Logger logger = Logger.instance;
            ArrayList arrayList2 = new ArrayList(CollectionSizes.sizeOrDefault(list, 10));
            Iterator it4 = list.iterator();
            while (it4.hasNext()) {
                arrayList2.add(((Class) it4.next()).getSimpleName());
            }
            Set setKeySet = map.keySet();
            ArrayList arrayList3 = new ArrayList(CollectionSizes.sizeOrDefault(setKeySet, 10));
            Iterator it5 = setKeySet.iterator();
            while (it5.hasNext()) {
                arrayList3.add(((Class) it5.next()).getSimpleName());
            }
            // Reports the simple names of the hooked classes, e.g. "by name:
            // windows=[RectFSpringAnim] desktop=[HomeLayerElement]".
            logger.info("miui_app_animation", "Window animations follow the workspace setting by " + str + ": windows=" + arrayList2 + " desktop=" + arrayList3);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Called each time a hooked animation runs, so it looks up the current Application afresh
     * every call.
     */
    public final boolean isDesktopSettingEnabled() {
        Object objCreateFailure;
        try {
            Outcome.Companion companion = Outcome.Companion;
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Context context = null;
            // ActivityThread.currentApplication is a hidden static method, hence the reflective
            // call with no target and no arguments.
            Object application = activityThread.getMethod("currentApplication", (Class<?>[]) null).invoke(null, (Object[]) null);
            if (application instanceof Context) {
                context = (Context) application;
            }
            // No Application yet (for example early in startup) means the setting is treated as
            // off.
            if (context == null) {
                return false;
            }
            WorkspaceDesktopBridge workspaces = WorkspaceDesktopBridge.INSTANCE;
            // Both must hold: a workspace is active and its app animations are off.
            objCreateFailure = Outcome.wrap(workspaces.isWorkspaceActive(context) && workspaces.areAppAnimationsOff(context));
        } catch (Throwable th) {
            Outcome.Companion companion2 = Outcome.Companion;
            objCreateFailure = Outcome.wrap(ResultUtils.wrapFailure(th));
        }
        // Any reflection or bridge error reads as off, so animations keep their normal behaviour.
        if (Outcome.isFailure(objCreateFailure)) {
            objCreateFailure = Boolean.FALSE;
        }
        return ((Boolean) objCreateFailure).booleanValue();
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so checked exceptions escape undeclared and
        // unwrapped. The return type lets callers write "throw rethrow(t)" to satisfy flow
        // analysis.
        throw (T) thrown;
    }
}
