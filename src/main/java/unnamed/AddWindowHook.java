package unnamed;

import io.github.libxposed.api.XposedInterface;

// Raise the small-window menu above its task's surface once its window is added
public final class AddWindowHook implements XposedInterface.Hooker {
	@Override
	public Object intercept(XposedInterface.Chain chain) {
		// The window is added first, because the raise needs the window surface that this call
		// returns.
		Object windowView = chain.proceed();
		// Raising is skipped while there are no floating areas.
		if (FloatingPassThrough.INSTANCE.getFloatingAreas().isEmpty()) return windowView;
		if (windowView != null) {
			try {
				Object thisObject = chain.getThisObject();
				if (thisObject == null) {
					throw new IllegalStateException("Required value was null.");
				}
				FreeformScaleHooks.accessRaiseMenuTask(FreeformScaleHooks.INSTANCE, thisObject, windowView);
			} catch (Throwable e) {
				// A failed raise must not break adding the window.
				Logger.instance.warn("floating_pass_through", "Small-window menu not " +
						"raised", e);
			}
		}
		return windowView;
	}
}
