/*
 * Maps the two float arguments of the hooked exclude-region check through the inverse of the
 * current touch matrix, so a point in window coordinates is tested in screen space.
 */
package unnamed;

import android.graphics.Matrix;

import io.github.libxposed.api.XposedInterface;

public final class PointMappingHooker implements XposedInterface.Hooker {
    public PointMappingHooker() {
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Matrix touchMatrix = FreeformTouchMapper.getTouchMatrix();
        if (touchMatrix != null) {
            FreeformTouchMapper freeformTouchMapper = FreeformTouchMapper.instance;
            Object obj = chain.getArgs().get(0);
            float fFloatValue = ((Float) obj).floatValue();
            Object obj2 = chain.getArgs().get(1);
            float[] fArrMapPointInverse = freeformTouchMapper.mapPointInverse(touchMatrix, fFloatValue, ((Float) obj2).floatValue());
            // No matrix, or one that cannot be inverted, leaves the original arguments in place.
            if (fArrMapPointInverse != null) {
                return chain.proceed(new Object[]{Float.valueOf(fArrMapPointInverse[0]), Float.valueOf(fArrMapPointInverse[1])});
            }
        }
        return chain.proceed();
    }
}
