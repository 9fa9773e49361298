/*
 * Rewrites the MotionEvent argument of the hooked handler through FreeformTouchMapper's stored
 * matrix, so the handler receives window coordinates.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.MotionEvent;

import io.github.libxposed.api.XposedInterface;

public final class MotionEventHooker implements XposedInterface.Hooker {
    public MotionEventHooker() {
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object objCreateScreenToWindowMatrix;
        Object obj = chain.getArgs().get(0);
        MotionEvent motionEvent = (MotionEvent) obj;
        // Masked action 0 is ACTION_DOWN: the matrix is rebuilt only there, and set to null unless
        // magnification is on, floating areas exist and a geometry is current; later events of the
        // gesture reuse it.
        if (motionEvent.getActionMasked() == 0) {
            FreeformTouchMapper freeformTouchMapper = FreeformTouchMapper.instance;
            if (NextepProperties.instance.isMagnificationEnabled() && !FloatingPassThrough.INSTANCE.getFloatingAreas().isEmpty()) {
                WorkspaceGeometry workspaceGeometryCurrentGeometry = ExtraFlags.INSTANCE.currentGeometry();
                objCreateScreenToWindowMatrix = workspaceGeometryCurrentGeometry != null ? FreeformTouchMapper.instance.createScreenToWindowMatrix(workspaceGeometryCurrentGeometry) : null;
            } else {
                objCreateScreenToWindowMatrix = null;
            }
            FreeformTouchMapper.setTouchMatrix((Matrix) objCreateScreenToWindowMatrix);
        }
        Matrix touchMatrix = FreeformTouchMapper.getTouchMatrix();
        if (touchMatrix == null) {
            return chain.proceed();
        }
        // A transformed copy replaces the first argument so the caller's event stays unchanged;
        // the copy is recycled whether proceed returns or throws.
        MotionEvent motionEventObtain = MotionEvent.obtain(motionEvent);
        motionEventObtain.transform(touchMatrix);
        try {
            Object[] array = chain.getArgs().toArray(new Object[0]);
            array[0] = motionEventObtain;
            Object objProceed = chain.proceed(array);
            motionEventObtain.recycle();
            return objProceed;
        } catch (Throwable th) {
            motionEventObtain.recycle();
            throw th;
        }
    }
}
