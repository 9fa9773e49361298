/*
 * Abstract contract for posting work to a background thread or the main thread.
 */
package unnamed;

public abstract class TaskExecutor {
    public abstract void postAsync(Runnable task);
    public abstract boolean isMainThread();
    public abstract void postMain(Runnable task);
}
