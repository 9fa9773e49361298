package unnamed;

import io.github.libxposed.api.XposedInterface;

// Drop the task entry when the small-window task is gone
public final class TaskVanishedHook implements XposedInterface.Hooker {
	@Override
	public Object intercept(XposedInterface.Chain chain) {
		Object taskId = ListUtils.firstOrNull(chain.getArgs());
		// Removal happens before the original call runs; an argument that is not an Integer leaves
		// the map unchanged.
		if (taskId instanceof Integer) FreeformScaleHooks.getScaleMap().remove((Integer) taskId);
		return chain.proceed();
	}
}
