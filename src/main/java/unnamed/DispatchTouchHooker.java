/*
 * Wraps a hooked touch dispatch on ViewGroups. For the root view, it asks HookSettings for a touch
 * transform based on the event. It then lets the original dispatch run and afterwards hands the
 * event and transform to HookSettings.forwardTouch. Other targets pass straight through.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewGroup;

import io.github.libxposed.api.XposedInterface;

public final class DispatchTouchHooker implements XposedInterface.Hooker {
   @Override
   public Object intercept(XposedInterface.Chain chain) {
      Object thisObject = chain.getThisObject();
      ViewGroup viewGroup = thisObject instanceof ViewGroup ? (ViewGroup)thisObject : null;
      if (viewGroup == null) {
         return chain.proceed();
      } else {
         // Only the root view of the hierarchy is handled.
         if (viewGroup.getRootView() != viewGroup) {
            return chain.proceed();
         } else {
            Object arg = chain.getArg(0);
            MotionEvent event = arg instanceof MotionEvent ? (MotionEvent)arg : null;
            HookSettings settings = HookSettings.instance;
            // event is null when argument 0 is not a MotionEvent, and hitTestRoot receives it as
            // is.
            TouchTransforms.Transform touchTransform = settings.hitTestRoot(viewGroup, event);

            Object result;
            try {
               result = chain.proceed();
            } finally {
               // Placed in finally so the forward still happens when the original dispatch throws.
               HookSettings.instance.forwardTouch(event, touchTransform);
            }

            return result;
         }
      }
   }
}
