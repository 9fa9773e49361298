/*
 * Intercepts the Matrix-taking method and checks the shared ThreadLocal. When a transform is
 * stored there for the current thread, the call proceeds with a transformed copy of the first
 * Matrix argument instead of the original.
 */
package unnamed;

import android.graphics.Matrix;

import io.github.libxposed.api.XposedInterface;

import java.util.Collection;

public final class TransformMatrixHooker implements XposedInterface.Hooker {
  public final ThreadLocal transformHolder;

  public TransformMatrixHooker(ThreadLocal transformHolder) {
    super();
    this.transformHolder = transformHolder;
  }

  @Override
  public Object intercept(XposedInterface.Chain chain) {
    TouchTransforms.Transform transform = (TouchTransforms.Transform) transformHolder.get();
    if (transform == null) {
      return chain.proceed();
    }
    Object arg0 = chain.getArgs().get(0);
    // A null or non-Matrix first argument lets the call proceed unchanged.
    Matrix matrix = arg0 instanceof Matrix ? (Matrix) arg0 : null;
    if (matrix == null) {
      return chain.proceed();
    }
    Collection argList = 
        chain.getArgs();
    Object[] args = argList.toArray(new Object[0]);
    args[0] = RectTransformHooker.INSTANCE.applyTransform(matrix, transform);
    return chain.proceed(args);
  }
}
