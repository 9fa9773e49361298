package unnamed;

import static unnamed.StatusBarPlacementHook.INSTANCE;

import io.github.libxposed.api.XposedInterface;

/** Records HyperOS's home bar alpha and forces it to opaque while the override is active. */
public final class BarAlphaHooker implements XposedInterface.Hooker {
  /**
   * Record the alpha before overriding it, so barAlpha keeps HyperOS's requested value rather than
   * the forced 1.0.
   */
  @Override public Object intercept(XposedInterface.Chain chain) {
    Float alpha = (Float) chain.getArg(1);
    INSTANCE.setBarAlpha(alpha);
    if (!StatusBarPlacementHook.isAlphaOverride()) {
      return chain.proceed();
    }
    Object[] newArgs = chain.getArgs().toArray(new Object[0]);
    newArgs[1] = 1.0f;
    return chain.proceed(newArgs);
  }
}
