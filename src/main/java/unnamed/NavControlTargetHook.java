/*
 * Runs the intercepted nav control target lookup first. It then passes the policy, the first two
 * arguments, the original result and the reader's flag to StatusBarPolicyHook.resolveBarTarget.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class NavControlTargetHook implements XposedInterface.Hooker {
   public final NavFlagReader reader;

   public NavControlTargetHook(NavFlagReader reader) {
      this.reader = reader;
   }

   @Override
   public Object intercept(XposedInterface.Chain chain) {
      Object result = chain.proceed();
      Object policy = chain.getThisObject();
      return policy == null ? result : StatusBarPolicyHook.INSTANCE.resolveBarTarget(policy, chain.getArg(0), (Boolean)chain.getArg(1), result, true, (Boolean)this.reader.invoke(policy));
   }
}
