/*
 * Wraps the gesture stub's redirect check. After the original method runs, a true answer for a
 * touch-down inside the back region is overturned to false, the view's redirect flag is cleared
 * when the field is known, and the event is logged. Every other case returns the original result
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;
import java.util.Objects;

public final class EdgeTouchHooker implements XposedInterface.Hooker {
    public final Field field;

    public EdgeTouchHooker(Field field) {
        this.field = field;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        MotionEvent event;
        // The original method runs first, and its result is the default return value.
        Object proceed = chain.proceed();
        Object firstArg = chain.getArgs().get(0);
        if (firstArg instanceof MotionEvent) {
            event = (MotionEvent) firstArg;
        } else {
            event = null;
        }
        // Only a true result for ACTION_DOWN (masked action 0) with a MotionEvent argument goes
        // further.
        if (!Objects.equals(proceed, Boolean.TRUE) || event == null || event.getActionMasked() != 0) {
            return proceed;
        }
        Object thisObject = chain.getThisObject();
        if (!(thisObject instanceof View)) {
            thisObject = null;
        }
        View view = (View) thisObject;
        if (view == null) {
            return proceed;
        }
        WorkspaceDesktopBridge workspaceDesktopBridge = WorkspaceDesktopBridge.INSTANCE;
        Context context = view.getContext();
        // Raw screen coordinates are tested, so the view's own position does not shift the region
        // check.
        if (!workspaceDesktopBridge.isInBackRegion(context, event.getRawX(), event.getRawY())) {
            return proceed;
        }
        try {
            if (this.field != null) {
                this.field.setBoolean(view, false);
            }
        } catch (Throwable e) {
            // Failing to clear the redirect flag is ignored.
        }
        Logger hookLog = Logger.instance;
        hookLog.info("miui_edge_back", "Kept edge touch for Panes x=" + ((int) event.getRawX()) + " y=" + ((int) event.getRawY()));
        return Boolean.FALSE;
    }
}
