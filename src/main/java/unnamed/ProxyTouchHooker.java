package unnamed;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

/**
 * Wraps the chosen proxyTouchEvent overload. It computes a matrix for the event from the drag
 * layer view before the original runs, then applies that matrix to the same event after the
 * original returns or throws.
 */
public final class ProxyTouchHooker implements XposedInterface.Hooker {
    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // A call with exactly four arguments whose fourth is true runs unchanged and gets no
        // matrix.
        if (chain.getArgs().size() == 4 && Intrinsics.areEqual(chain.getArgs().get(3), true)) {
            return chain.proceed();
        }

        Object thisObject = chain.getThisObject();
        View view = thisObject instanceof View ? (View) thisObject : null;

        if (view == null) {
            return chain.proceed();
        }

        Object arg0 = chain.getArg(0);
        MotionEvent motionEvent = arg0 instanceof MotionEvent ? (MotionEvent) arg0 : null;

        if (motionEvent == null) {
            return chain.proceed();
        }

        Matrix matrix = HookSettings.instance.mapTouchMatrix(view, motionEvent);

        // The finally applies the matrix even when the original throws; a null matrix leaves the
        // event untouched.
        try {
            return chain.proceed();
        } finally {
            if (matrix != null) {
                motionEvent.transform(matrix);
            }
        }
    }
}
