/*
 * Tracks whether a wait is in progress and reports whether the caller may go on.
 */
package unnamed;

public final class LightReturnWaiter {
   public boolean waiting;

   /**
    * Returns false while waiting is needed and true otherwise. The logger is called only when the
    * waiting flag changes, so repeated calls with the same input log once.
    */
   public final boolean updateWaiting(boolean needsWaiting, Function1 logger) {
      boolean wasWaiting = this.waiting;
      boolean result;
      if (needsWaiting) {
         if (!wasWaiting) {
            this.waiting = true;
            logger.invoke("waits for the light return");
         }

         result = false;
      } else {
         if (wasWaiting) {
            this.waiting = false;
            logger.invoke("light return done");
         }

         result = true;
      }

      return result;
   }
}
