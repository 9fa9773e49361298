/*
 * Hooks the shell's freeform gesture handler so touches can be mapped between screen and window
 * space, and supplies the matrix math. installTouchMapping hooks the first handleMotionEvents
 * overload whose first parameter is a MotionEvent with MotionEventHooker, and the first
 * two-argument isInExcludeRegion, if found, with PointMappingHooker, both wrapped by
 * CircuitBreaker under one key. MotionEventHooker stores a screen-to-window matrix in the static
 * touchMatrix at each gesture's down event, and PointMappingHooker reads the same field to map
 * points back through its inverse.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.MotionEvent;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;

public final class FreeformTouchMapper {
    public static final FreeformTouchMapper instance = new FreeformTouchMapper();
    // Captured on ACTION_DOWN and reused for the rest of the gesture.
    public static Matrix touchMatrix;

    public static final void setTouchMatrix(Matrix matrix) {
        touchMatrix = matrix;
    }

    public static final Matrix getTouchMatrix() {
        return touchMatrix;
    }

    public final void installTouchMapping(XposedModule module, ClassLoader classLoader) {
        try {
            Class<?> classLoadClass = classLoader.loadClass("com.android.wm.shell.multitasking.miuifreeform.MiuiFreeformModeGestureHandler");
            Method[] declaredMethods = classLoadClass.getDeclaredMethods();
            for (Method method2 : declaredMethods) {
                if (Intrinsics.areEqual(method2.getName(), "handleMotionEvents")) {
                    Class<?>[] parameterTypes = method2.getParameterTypes();
                    if (Intrinsics.areEqual(ArraysKt.firstOrNull(parameterTypes), MotionEvent.class)) {
                        method2.setAccessible(true);
                        module.hook(method2).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker("freeform_magnified_touch", new MotionEventHooker()));
                        Method[] declaredMethods2 = classLoadClass.getDeclaredMethods();
                        Method method = null;
                        for (Method method4 : declaredMethods2) {
                            if (Intrinsics.areEqual(method4.getName(), "isInExcludeRegion") && method4.getParameterCount() == 2) {
                                method = method4;
                                break;
                            }
                        }
                        if (method != null) {
                            method.setAccessible(true);
                            module.hook(method).intercept(CircuitBreaker.instance.wrapWithCircuitBreaker("freeform_magnified_touch", new PointMappingHooker()));
                        }
                        Logger.instance.info("freeform_magnified_touch", "Installed small-window touch mapping");
                        return;
                    }
                }
            }
            // Reached only when no handleMotionEvents overload starts with a MotionEvent;
            // isInExcludeRegion is then never looked up.
            ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Translates by minus the content center offset in x and minus the sidebar center in y, then
     * divides both axes by the content scale. Example: offset 100, center 50, scale 2 map screen
     * point (300, 250) to ((300-100)/2, (250-50)/2) = (100, 100).
     */
    public final Matrix createScreenToWindowMatrix(WorkspaceGeometry geometry) {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-geometry.getContentCenterOffset(), -geometry.getSidebarCenter());
        matrix.postScale(1.0f / geometry.getContentScale(), 1.0f / geometry.getContentScale());
        return matrix;
    }

    /**
     * Returns null when the matrix cannot be inverted; otherwise maps (f, f2) through the inverse,
     * so with the matrix from the example above (100, 100) goes back to (300, 250).
     */
    public final float[] mapPointInverse(Matrix matrix, float f, float f2) {
        Matrix matrix2 = new Matrix();
        if (!matrix.invert(matrix2)) {
            return null;
        }
        float[] fArr = {f, f2};
        matrix2.mapPoints(fArr);
        return fArr;
    }

    // Rethrows checked reflection exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
