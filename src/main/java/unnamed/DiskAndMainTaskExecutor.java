/*
 * Runs tasks on a fixed pool of four background threads or on the main thread. The main-thread
 * handler is built on first use under a lock. isMainThread compares the caller's thread with the
 * main looper's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An implementation of TaskExecutor that provides disk and main thread executing capability.
 */
public class DiskAndMainTaskExecutor extends TaskExecutor {
    public final Object lock = new Object();
    /**
     * Threads are named arch_disk_io_0, arch_disk_io_1 and so on, and the counter grows with each
     * thread the pool creates.
     */
    public final ExecutorService diskIoExecutor = Executors.newFixedThreadPool(4,
            new ThreadFactory() {
                public final AtomicInteger threadCounter = new AtomicInteger(0);

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    thread.setName("arch_disk_io_" + threadCounter.getAndIncrement());
                    return thread;
                }
            });

    /**
     * Volatile so that a thread that skips the lock still sees the fully built handler.
     */
    public volatile Handler mainHandler;

    @Override
    public void postAsync(Runnable runnable) {
        diskIoExecutor.execute(runnable);
    }

    @Override
    public void postMain(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (lock) {
                // Rechecked inside the lock so that a thread that waited does not build a second
                // handler.
                if (mainHandler == null) {
                    mainHandler = createMainHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    public abstract static class HandlerFactory {
        public static Handler createAsyncHandler(Looper looper) {
            return Handler.createAsync(looper);
        }
    }

    public static Handler createMainHandler(Looper looper) {
        return HandlerFactory.createAsyncHandler(looper);
    }

    @Override
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
