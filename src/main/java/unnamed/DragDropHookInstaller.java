/*
 * Installs Xposed hooks into the window-manager service to extend content drag-and-drop.
 * installNativeDragEnrollment resolves WindowState.onDisplayChanged and
 * DragDropController.sendDragStartedIfNeededLocked; when both resolve it hooks the first with a
 * NativeDragEnrollmentHooker holding the second, and on every path that does not throw it then
 * calls installColorOsDragGuard. That guard hooks methods of OplusGlobalDragAndDropCallback with
 * DragShareGuardHooker when the class can be loaded. The static ReflectiveField accessors are
 * shared with NativeDragEnrollmentHooker, which uses them to walk from a window to its attributes,
 * task, display, service and drag controller.
 */
package unnamed;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.ArrayList;

public final class DragDropHookInstaller {
    /**
     * Singleton; the fallback path reaches installColorOsDragGuard through it.
     */
    public static final DragDropHookInstaller instance = new DragDropHookInstaller();
    /**
     * mAttrs, mWmService and mDragDropController are given in the first name list, the
     * getter-style names in the second; NativeDragEnrollmentHooker reads each through read().
     */
    public static final ReflectiveField attrsAccessor = new ReflectiveField(AspectTable.listOf("mAttrs"), null, null, 6, null);
    public static final ReflectiveField taskAccessor = new ReflectiveField(CollectionUtils2.emptyList(), AspectTable.listOf("getTask"), null, 4, null);
    public static final ReflectiveField displayIdAccessor = new ReflectiveField(CollectionUtils2.emptyList(), AspectTable.listOf("getDisplayId"), null, 4, null);
    public static final ReflectiveField windowingModeAccessor = new ReflectiveField(CollectionUtils2.emptyList(), AspectTable.listOf("getWindowingMode"), null, 4, null);
    public static final ReflectiveField wmServiceAccessor = new ReflectiveField(AspectTable.listOf("mWmService"), null, null, 6, null);
    public static final ReflectiveField dragDropControllerAccessor = new ReflectiveField(AspectTable.listOf("mDragDropController"), null, null, 6, null);
    public static final ReflectiveField dragDropActiveAccessor = new ReflectiveField(CollectionUtils2.emptyList(), AspectTable.listOf("dragDropActiveLocked"), null, 4, null);

    public static final ReflectiveField getAttrsAccessor() {
        return attrsAccessor;
    }

    public static final ReflectiveField getTaskAccessor() {
        return taskAccessor;
    }

    public static final ReflectiveField getDisplayIdAccessor() {
        return displayIdAccessor;
    }

    public static final ReflectiveField getWindowingModeAccessor() {
        return windowingModeAccessor;
    }

    public static final ReflectiveField getWmServiceAccessor() {
        return wmServiceAccessor;
    }

    public static final ReflectiveField getDragDropControllerAccessor() {
        return dragDropControllerAccessor;
    }

    public static final ReflectiveField getDragDropActiveAccessor() {
        return dragDropActiveAccessor;
    }

    /**
     * Loading WindowState or finding onDisplayChanged failing is rethrown with no hook installed,
     * while a failure resolving the DragDropController method only skips the enrollment hook.
     */
    public final void installNativeDragEnrollment(XposedModule module, ClassLoader classLoader) {
        try {
            Object objSuccess;
            Class<?> classLoadClass = classLoader.loadClass("com.android.server.wm.WindowState");
            Method declaredMethod = classLoadClass.getDeclaredMethod("onDisplayChanged", classLoader.loadClass("com.android.server.wm.DisplayContent"));
            declaredMethod.setAccessible(true);
            try {
                Result.Companion companion = Result.Companion;
                // Resolved once here so the hooker can invoke it later without a lookup on every
                // display change.
                Method declaredMethod2 = classLoader.loadClass("com.android.server.wm.DragDropController").getDeclaredMethod("sendDragStartedIfNeededLocked", classLoadClass);
                declaredMethod2.setAccessible(true);
                objSuccess = Result.wrap(declaredMethod2);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                objSuccess = Result.wrap(ResultUtils.wrapFailure(th));
            }
            // A null exception means objSuccess holds the Method itself rather than a failure
            // wrapper, so the cast below is valid.
            if (Result.exceptionOrNull(objSuccess) == null) {
                Method sendStartedMethod = (Method) objSuccess;
                module.hook(declaredMethod).intercept(HookFactory.hook("content_drag", new NativeDragEnrollmentHooker(sendStartedMethod)));
                module.log(4, "NeXtep", "Installed native content drag enrollment");
                // The guard is installed after the enrollment hook as well as on the fallback path
                // below.
                installColorOsDragGuard(module, classLoader);
                return;
            }
            // Fallback path: the guard is still installed even when enrollment could not be.
            instance.installColorOsDragGuard(module, classLoader);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A failed class load is caught and turned into null rather than thrown, so an absent class or
     * one with no matching method just returns.
     */
    public final void installColorOsDragGuard(XposedModule module, ClassLoader classLoader) {
        Object objSuccess;
        try {
            Result.Companion companion = Result.Companion;
            objSuccess = Result.wrap(classLoader.loadClass("com.android.server.wm.OplusGlobalDragAndDropCallback"));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            objSuccess = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Class cls = (Class) (Result.isFailure(objSuccess) ? null : objSuccess);
        if (cls == null) {
            return;
        }
        Method[] declaredMethods = cls.getDeclaredMethods();
        if (declaredMethods == null) {
            return;
        }
        ArrayList<Method> matchingMethods = new ArrayList<>();
        for (Method method : declaredMethods) {
            // Matches by name only, so every overload of either name gets the same hook.
            if (Intrinsics.areEqual(method.getName(), "postPerSuccessformDrag") || Intrinsics.areEqual(method.getName(), "onHandleZoomDrag")) {
                matchingMethods.add(method);
            }
        }
        if (matchingMethods.isEmpty()) {
            return;
        }
        for (Method method : matchingMethods) {
            module.hook(method).intercept(HookFactory.hook("content_drag", new DragShareGuardHooker()));
        }
        // Logged only when at least one method was hooked, because an empty list returned above.
        module.log(4, "NeXtep", "Installed ColorOS drag share guard");
    }

    // Rethrows checked reflection exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced; it only lets callers write throw
        // sneakyThrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
