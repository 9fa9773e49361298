/*
 * Wraps a hooked touch-delivery method whose target object holds a View in a reflected field. For
 * touchscreen MotionEvents, it asks RawTouchFix for a decision. It then delivers the event, holds
 * it and skips the original method, or turns it into a cancel before delivering. A failure of the
 * fix is logged and treated as DELIVER.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

public final class RawTouchHooker implements XposedInterface.Hooker {
   /**
    * Read from the hooked object on each call; a value that is not a View skips the fix.
    */
   public final Field targetField;

   public RawTouchHooker(Field field) {
      this.targetField = field;
   }

   @Override
   public Object intercept(XposedInterface.Chain chain) {
      try {
         Object arg = chain.getArg(0);
         MotionEvent motion = arg instanceof MotionEvent ? (MotionEvent)arg : null;
         Object fieldValue = this.targetField.get(chain.getThisObject());
         View view = fieldValue instanceof View ? (View)fieldValue : null;
         // 4098 is InputDevice.SOURCE_TOUCHSCREEN.
         if (motion != null && view != null && motion.isFromSource(4098)) {
            Object result;
            try {
               Result.Companion companion = Result.Companion;
               result = Result.wrap(RawTouchFix.fixRawCoordinates(RawTouchFix.INSTANCE, motion, view, chain.getThisObject()));
            } catch (Throwable exception) {
               Result.Companion companion = Result.Companion;
               result = Result.wrap(ResultUtils.wrapFailure(exception));
            }

            Throwable error = Result.exceptionOrNull(result);
            if (error != null) {
               Logger.instance.warn("raw_touch", "Raw coordinate fix failed", error);
            }

            // A failure falls back to DELIVER; otherwise the wrapped value is cast to Decision.
            RawTouchFix.Decision decision = (RawTouchFix.Decision)(Result.isFailure(result) ? RawTouchFix.Decision.DELIVER : result);
            switch (decision) {
               case DELIVER:
                  break;
               case HELD:
                  // Argument 1 and the event go to holdTouch, and null is returned so the original
                  // method does not run for this event.
                  RawTouchFix.holdTouch(RawTouchFix.INSTANCE, chain.getArg(1), motion);
                  return null;
               case CANCELLED:
                  // 3 is MotionEvent.ACTION_CANCEL.
                  motion.setAction(3);
                  break;
            }
         }

         return chain.proceed();
      } catch (Throwable thrown) {
         // sneakyThrow always throws, so any Throwable, checked ones included, leaves intercept
         // unwrapped.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to the inferred type lets a checked exception be thrown without a throws clause at
    * the call site; the RuntimeException return is never produced.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
