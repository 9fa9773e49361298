package unnamed;

/**
 * Runs a deferred call after a delay, e.g. on a Handler's thread.
 */
public interface TaskScheduler {
   void postDelayed(long delayMs, Function0 task);
}
