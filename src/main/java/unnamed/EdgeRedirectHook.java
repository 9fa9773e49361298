/*
 * Blocks the input manager's redirect request for an edge finger. When a Context can be read from
 * the service, the latest touch-down was at most 300 ms ago and its position lies in the back
 * region, the original call is skipped and null is returned; otherwise the call proceeds.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import io.github.libxposed.api.XposedInterface;

public final class EdgeRedirectHook implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        boolean confirmed;
        try {
            Object windowService = chain.getThisObject();
            Object value = windowService != null
                    ? CornerHoldController.getContextHolder().get(windowService)
                    : null;
            Context ctx = value instanceof Context c ? c : null;
            confirmed = ctx != null
                    && CornerHoldController.INSTANCE.isWithinTapWindow(
                            SystemClock.uptimeMillis() - CornerHoldController.getDownAt()
                    )
                    && WorkspaceDesktopBridge.INSTANCE.isInBackRegion(
                            ctx,
                            CornerHoldController.getDownRawX(),
                            CornerHoldController.getDownRawY()
                    );
        } catch (Throwable e) {
            // Any failure lets the original call run.
            confirmed = false;
        }
        if (!confirmed) return chain.proceed();
        Logger.instance.info(
                "miui_edge_redirect",
                "Kept the claimed edge finger from the desktop's hand-over");
        return null;
    }
}
