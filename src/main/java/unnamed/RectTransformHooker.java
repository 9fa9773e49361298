/*
 * Finds launcher methods by their signatures through reflection and hooks two of them with one
 * shared ThreadLocal. The TransformParamsHooker on the eight-parameter method publishes the active
 * transform while its call runs. The TransformMatrixHooker on the Matrix-taking method reads that
 * transform on the same thread and substitutes a transformed matrix. Each lookup accepts exactly
 * one match, and none or several end the setup without hooking.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class RectTransformHooker {
  public static final RectTransformHooker INSTANCE = new RectTransformHooker();

  // Hooks the launcher's rect transform so that an active transform is applied to its matrix.
  public final void hookTransformParams(XposedModule module, ClassLoader classLoader) {
    try {
      Class<?> hookClass =
          classLoader.loadClass("com.android.quickstep.util.animation.f");
      Method transformMethod = null;
      Method[] declaredMethods = 
          hookClass.getDeclaredMethods();
      for (Method candidate : declaredMethods) {
        Class<?>[] types = candidate.getParameterTypes();
        // The length check comes first so the lookups at indexes 0, 2, 3 and 6 stay in range; the
        // first parameter is matched only by its name prefix.
        boolean matches = 
            (types.length == 8) &&  
            (StringHelpers.startsWith$default(types[0].getName(), "RectTransformHelper$TransformParams", false, 2, null) && 
            (Util.areEqual(types[2], RectF.class) && 
            (Util.areEqual(types[3], SurfaceControl.class) && 
            (Util.areEqual(types[6], Matrix.class)))));
        if (matches) {
          // A second match leaves the signature ambiguous, so setup fails rather than hooking an
          // arbitrary method.
          if (transformMethod != null) {
            ArgumentErrors.fail("Array contains more than one matching element.");
            return;
          }
          transformMethod = candidate;
        }
      }
      if (transformMethod == null) {
        ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
        return;
      }
      // TransformParamsHooker reads this field with getBoolean, so a field of any type other than
      // boolean ends in the Requirements failure instead of being hooked.
      Field identityFlagField = hookClass.getDeclaredField("a");
      identityFlagField.setAccessible(true);
      if (Util.areEqual(identityFlagField.getType(), Boolean.TYPE)) {
        Method transformGetter = null;
        // The fifth parameter's class must declare one method that takes a single SurfaceControl
        // and returns a value; that method's return type is searched next.
        Method[] matrixTransformsMethod = 
            transformMethod.getParameterTypes()[4].getDeclaredMethods();
        for (Method candidate : matrixTransformsMethod) {
          boolean matches = 
              Arrays.equals(candidate.getParameterTypes(), 
                    new Class[]{SurfaceControl.class});
          if (!matches) {
            continue;
          }
          matches = !Util.areEqual( 
              candidate.getReturnType(), Void.TYPE);
          if (matches) {
            if (transformGetter != null) {
              ArgumentErrors.fail("Array contains more than one matching element.");
              return;
            }
            transformGetter = candidate;
          }
        }
        if (transformGetter == null) {
          ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
          return;
        }
        Class<?> matrixTransformsClass = transformGetter.getReturnType();
        Method matrixTransformGetter = null;
        // Needs one method that takes a single Matrix and returns its own class; this is the call
        // whose Matrix argument gets replaced.
        Method[] transformsMethods = matrixTransformsClass.getDeclaredMethods();
        for (Method candidate : transformsMethods) {
          boolean matches = 
              Arrays.equals(candidate.getParameterTypes(), 
                    new Class[]{Matrix.class});
          if (!matches) {
            continue;
          }
          matches = 
              Util.areEqual(candidate.getReturnType(), matrixTransformsClass);
          if (matches) {
            if (matrixTransformGetter != null) {
              ArgumentErrors.fail("Array contains more than one matching element.");
              return;
            }
            matrixTransformGetter = candidate;
          }
        }
        if (matrixTransformGetter == null) {
          ArrayNoMatchThrower.fail("Array contains no element matching the predicate.");
          return;
        }
        // Both hookers share this ThreadLocal, so a transform set during one thread's
        // TransformParams call is never seen by other threads.
        ThreadLocal transformHolder = new ThreadLocal();
        module.hook(matrixTransformGetter)
            .intercept(new TransformMatrixHooker(transformHolder));
        module.hook(transformMethod).intercept(
            new TransformParamsHooker(identityFlagField, transformHolder));
        return;
      }
      Requirements.fail("Check failed.");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Works on a copy and leaves the input unchanged. Scale is applied after the existing matrix and
   * translation after the scale, so the translation is not scaled. With scale 2,2 and translation
   * 10,0, an identity matrix maps (1,1) to (12,2).
   */
  public final Matrix applyTransform(Matrix matrix, 
      TouchTransforms.Transform transform) {
    Matrix scaled = 
        new Matrix(matrix);
    scaled.postScale(transform.getScaleX(), transform.getScaleY());
    scaled.postTranslate(transform.getTranslationX(), transform.getTranslationY());
    return scaled;
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable it) throws T {
    throw (T) it;
  }
}
