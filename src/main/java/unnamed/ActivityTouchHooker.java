package unnamed;

import android.view.MotionEvent;

import io.github.libxposed.api.XposedInterface;

/**
 * Around Activity.dispatchTouchEvent: records the touch (for wasRecentlyTouched) and, while the root is
 * transformed, maps the event into the unscaled window for the dispatch and back afterwards.
 */
public final class ActivityTouchHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object arg = chain.getArg(0);
        MotionEvent event = arg instanceof MotionEvent ? (MotionEvent) arg : null;
        TouchTransforms.Transform touchTransform = HookSettings.instance.handleTouch(event);
        try {
            return chain.proceed();
        } finally {
            // The caller may reuse the event, so it leaves with its original coordinates.
            HookSettings.instance.forwardTouch(event, touchTransform);
        }
    }
}
