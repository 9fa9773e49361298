/*
 * Declines the window manager's pre-start animation while the workspace is active and
 * magnification is off, returning 1 without running the original. A missing Context or a failed
 * lookup lets the call proceed.
 */
package unnamed;

import android.content.Context;

import io.github.libxposed.api.XposedInterface;

public final class PreStartHook implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Context ctx;
        try {
            Object windowService = chain.getThisObject();
            Object value = windowService != null
                    ? CornerHoldController.getContextHolder().get(windowService)
                    : null;
            ctx = value instanceof Context c ? c : null;
        } catch (Throwable e) {
            // A failed Context lookup falls back to the original call.
            ctx = null;
        }
        if (ctx != null && WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(ctx)) {
            if (!NextepProperties.instance.isMagnificationEnabled()) {
                Logger.instance.info("miui_pre_start", "Declined the desktop's pre-start inside the workspace");
                return 1;
            }
        }
        return chain.proceed();
    }
}
