/*
 * Runs after the hooked WindowState.onDisplayChanged and, while a workspace geometry exists,
 * enrolls that window in an ongoing drag by invoking the stored sendDragStartedIfNeededLocked on
 * the window's DragDropController.
 */
package unnamed;

import android.view.WindowManager;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Method;

public final class NativeDragEnrollmentHooker implements XposedInterface.Hooker {
    public final Method sendStartedMethod;

    public NativeDragEnrollmentHooker(Method sendStartedMethod) {
        this.sendStartedMethod = sendStartedMethod;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // The original runs first, and its result is returned unchanged whatever happens below.
        Object objProceed = chain.proceed();
        if (WorkspaceDesktopBridge.INSTANCE.getGeometry() != null) {
            Method method = this.sendStartedMethod;
            Object objSuccess = UnitValue.INSTANCE;
            try {
                Result.Companion companion = Result.Companion;
                Object thisObject = chain.getThisObject();
                if (thisObject != null) {
                    Object objRead = DragDropHookInstaller.getAttrsAccessor().read(thisObject);
                    WindowManager.LayoutParams layoutParams = objRead instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) objRead : null;
                    // Application window types on the default display only.
                    if (layoutParams != null && 1 <= layoutParams.type && layoutParams.type < 100 && Intrinsics.areEqual(DragDropHookInstaller.getDisplayIdAccessor().read(thisObject), (Object) 0)) {
                        Object objRead2 = DragDropHookInstaller.getTaskAccessor().read(thisObject);
                        // The task must exist and its windowing mode must read exactly 1.
                        if (objRead2 != null && Intrinsics.areEqual(DragDropHookInstaller.getWindowingModeAccessor().read(objRead2), (Object) 1)) {
                            Object objRead3 = DragDropHookInstaller.getWmServiceAccessor().read(thisObject);
                            if (objRead3 != null) {
                                Object objRead4 = DragDropHookInstaller.getDragDropControllerAccessor().read(objRead3);
                                // Invoked only when dragDropActiveLocked reads exactly true; a
                                // null anywhere along the chain just skips the call.
                                if (objRead4 != null && Intrinsics.areEqual(DragDropHookInstaller.getDragDropActiveAccessor().read(objRead4), (Object) true)) {
                                    method.invoke(objRead4, thisObject);
                                }
                            }
                        }
                    }
                }
                objSuccess = Result.wrap(objSuccess);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                objSuccess = Result.wrap(ResultUtils.wrapFailure(th));
            }
            // Any failure from a reflective read or the invoke is logged as a warning and not
            // rethrown, so the hooked call still returns normally.
            Throwable thExceptionOrNull = Result.exceptionOrNull(objSuccess);
            if (thExceptionOrNull != null) {
                Logger.instance.warn("content_drag", "Native drag enrollment unavailable", thExceptionOrNull);
            }
        }
        return objProceed;
    }
}
