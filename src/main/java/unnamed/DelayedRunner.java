/*
 * Runs an action after a delay through a TaskScheduler, unless it is cancelled first or its
 * condition is false when the delay ends.
 */
package unnamed;

public final class DelayedRunner {
   public boolean pending;
   public final TaskScheduler handler;

   public DelayedRunner(TaskScheduler handler) {
      this.handler = handler;
   }

   /**
    * Runs the action only if the runner is still pending and the predicate returns true, and
    * clears pending before running it. A false predicate leaves the runner pending.
    */
   public static UnitValue runIfPending(DelayedRunner runner, Action predicate, Action action) {
      if (runner.pending && (Boolean)predicate.invoke()) {
         runner.pending = false;
         action.invoke();
         return UnitValue.INSTANCE;
      }

      return UnitValue.INSTANCE;
   }

   public final void cancel() {
      this.pending = false;
   }

   public final void postDelayed(long delayMs, Action conditionToRun, Action action) {
      this.pending = true;
      // Calling again before the first callback fires queues a second one. Whichever runs first
      // with a true condition clears pending, and the other then does nothing.
      this.handler.postDelayed(delayMs, (Action)() -> runIfPending(this, conditionToRun, action));
   }
}
