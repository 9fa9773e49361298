/*
 * Wraps the window manager's check of whether the input method is attached to the app. For display
 * 0 it answers false while the workbench is active, and otherwise passes the original answer
 * through. It reads the display id and, through the window manager service, a Context from the
 * hooked object. The cached context and the detached flag are shared with WorkspaceImeHook. Any
 * exception falls back to the original answer and warns once.
 */
package unnamed;

import android.content.Context;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

public final class ImeAttachHooker implements XposedInterface.Hooker {
    public final Field displayIdField;
    public final Field wmServiceField;
    public final Field contextField;

    /**
     * The three fields are resolved by WorkspaceImeHook.hookWindowImeAttach from the display class
     * and the window manager service class.
     */
    public ImeAttachHooker(Field field, Field field2, Field field3) {
        this.displayIdField = field;
        this.wmServiceField = field2;
        this.contextField = field3;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // The original always runs first, so its value is the fallback on every path where the
        // override does not apply.
        Object proceeded = chain.proceed();
        Object result;
        try {
            Object thisObject = chain.getThisObject();
            Object attached;
            if (thisObject != null) {
                Object displayContent = thisObject;
                Object objInvoke = this.displayIdField.get(displayContent);
                Integer displayId = objInvoke instanceof Integer ? (Integer) objInvoke : null;
                // Only display 0 is overridden; a missing or non-Integer id keeps the original
                // answer.
                if (displayId != null && displayId.intValue() == 0) {
                    Context ctx = WorkspaceImeHook.resolveContext(WorkspaceImeHook.instance, this.wmServiceField, this.contextField, displayContent);
                    if (ctx != null) {
                        boolean runtimeEnabled = WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(ctx);
                        // Comparing with the shared flag means the log line is written only when
                        // the workbench state flips, not on every call.
                        if (runtimeEnabled != WorkspaceImeHook.isAttachDetached()) {
                            WorkspaceImeHook.setAttachDetached(runtimeEnabled);
                            Logger.instance.info("workspace_ime_attach", runtimeEnabled ? "Detached the input method from the main app task for the workbench" : "Restored WM's native input method attachment");
                        }
                        // While the workbench is active the caller is told the input method is not
                        // attached; otherwise the original answer stands.
                        attached = runtimeEnabled ? Boolean.FALSE : proceeded;
                    } else {
                        attached = proceeded;
                    }
                } else {
                    attached = proceeded;
                }
            } else {
                attached = proceeded;
            }
            result = Result.wrap(attached);
        } catch (Throwable th) {
            result = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable th2 = Result.exceptionOrNull(result);
        if (th2 == null) {
            proceeded = result;
        } else if (!WorkspaceImeHook.isAttachHookDisabled()) {
            WorkspaceImeHook.setAttachHookDisabled(true);
            Logger.instance.warn("workspace_ime_attach", "Native input method attachment unavailable", th2);
        }
        return proceeded;
    }
}
