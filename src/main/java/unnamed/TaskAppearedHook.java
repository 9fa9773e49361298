/*
 * Before the hooked call proceeds, hands its first argument, when there is one, to rememberTask as
 * a task info, then returns the original result.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public final class TaskAppearedHook implements XposedInterface.Hooker {
	@Override
	public Object intercept(XposedInterface.Chain chain) {
		Object taskMode = ListUtils.firstOrNull(chain.getArgs());
		if (taskMode != null) FreeformScaleHooks.accessRememberTask(FreeformScaleHooks.INSTANCE, taskMode);
		return chain.proceed();
	}
}
