/*
 * Wraps the TransformParams method so the active transform from HookSettings sits in the
 * ThreadLocal only while that call runs, and TransformMatrixHooker applies it to matrix calls made
 * during it.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

public final class TransformParamsHooker implements XposedInterface.Hooker {
  public final Field flagField;

  public final ThreadLocal transformHolder;

  public TransformParamsHooker(Field flagField, ThreadLocal transformHolder) {
    super();
    this.flagField = flagField;
    this.transformHolder = transformHolder;
  }

  @Override
  public Object intercept(XposedInterface.Chain chain) {
    try {
      TouchTransforms.Transform transform = HookSettings.instance.getActiveTransform();
      if (transform != null) {
        // When the object's boolean field is true, nothing is published and the call proceeds with
        // the ThreadLocal as it was.
        if (!this.flagField.getBoolean(chain.getThisObject())) {
          TouchTransforms.Transform previous = (TouchTransforms.Transform) transformHolder.get();
          transformHolder.set(transform);
          try {
            return chain.proceed();
          } finally {
            if (previous == null) {
              transformHolder.remove();
            } else {
              transformHolder.set(previous);
            }
          }
        }
      }
      return chain.proceed();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable it) throws T {
    throw (T) it;
  }
}
