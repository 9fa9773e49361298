/*
 * Detects main-thread stalls with two loops that share a static RateLimiter. A ticker posted to
 * the main looper keeps stamping the current uptime into the tracker, while a daemon scheduled
 * executor periodically asks the tracker how long it has been silent and logs the main thread's
 * stack when the answer is positive. setEnabled turns the pair on and off; startWatchdog must run
 * before any checks happen, and stop removes the ticker and shuts the executor down. All state
 * lives in static fields, so there is one watchdog per process.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MainThreadWatchdog {

    public static final MainThreadWatchdog INSTANCE = new MainThreadWatchdog();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the ticker on the main thread and read by the watchdog thread; startWatchdog
     * replaces it with a fresh instance on each start.
     */
    public static RateLimiter stallTracker = new RateLimiter(0L, 0L, 3, null);
    public static ScheduledExecutorService watchdogExecutor;
    public static Runnable watchdogTask;
    /**
     * Last state requested through setEnabled; repeated calls with the same value return
     * immediately without starting or stopping anything.
     */
    public static boolean installed;

    public static final Handler getMainHandler() {
        return mainHandler;
    }

    public static final RateLimiter getStallTracker() {
        return stallTracker;
    }

    public final void setEnabled(Context context, boolean enabled) {
        if (enabled == installed) {
            return;
        }
        installed = enabled;
        if (enabled) {
            // Prefers the application context and falls back to the given one when
            // getApplicationContext returns null.
            Context applicationContext = context.getApplicationContext();
            startWatchdog(applicationContext == null ? context : applicationContext);
        } else {
            stop();
        }
    }

    public final void startWatchdog(Context context) {
        // An existing executor means the watchdog is already running, so a second start does not
        // create a second checking thread.
        if (watchdogExecutor != null) {
            return;
        }
        // Captured on the calling thread so the background checks can read the main thread's stack
        // later.
        final Thread mainThread = Looper.getMainLooper().getThread();
        stallTracker = new RateLimiter(0L, 0L, 3, null);
        // Seeds the new tracker with the current uptime before the ticker's first run, so the
        // first check already has a reference time.
        stallTracker.setLastEventTime(SystemClock.uptimeMillis());
        WatchdogTicker watchdogTicker = new WatchdogTicker();
        watchdogTask = watchdogTicker;
        Handler mainHandler2 = mainHandler;
        // One post is enough, because the ticker reposts itself after every run.
        mainHandler2.post(watchdogTicker);
        // A background thread checks every 500 ms whether the main thread ticker has stalled
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(MainThreadWatchdog::newWatchdogThread);
        executor.scheduleWithFixedDelay(() -> checkStall(mainThread), 500L, 500L, TimeUnit.MILLISECONDS);
        watchdogExecutor = executor;
        Logger.instance.info("main_thread", "Stall watchdog started");
    }

    public static Thread newWatchdogThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "Panes-MainThreadWatchdog");
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        return thread;
    }

    public static CharSequence formatFrame(StackTraceElement element) {
        return "  at " + element;
    }

    public static void checkStall(Thread mainThread) {
        // Passes the current uptime to the tracker; only a positive return is treated as a stall
        // length, so zero or a negative value logs nothing.
        long stallMs = stallTracker.tryAcquire(SystemClock.uptimeMillis());
        if (stallMs > 0L) {
            // The stack is read from another thread, so it shows wherever the main thread is at
            // that moment, which may already differ from where the stall began.
            StackTraceElement[] stackTrace = mainThread.getStackTrace();
            String stackDump = ArrayOps.joinToString(stackTrace, "\n", null, null, 0, null,
                    given -> formatFrame((StackTraceElement) given), 30, null);
            Logger.warn$default(Logger.instance, "main_thread", "Main thread unresponsive for " + stallMs + "ms\n" + stackDump, null, 4, null);
        }
    }

    public final void stop() {
        // Removing the pending ticker ends its repost loop; shutdownNow then cancels the scheduled
        // checks and interrupts the checking thread.
        Runnable runnable = watchdogTask;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
        }
        watchdogTask = null;
        ExecutorService executorService = watchdogExecutor;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        watchdogExecutor = null;
        Logger.instance.info("main_thread", "Stall watchdog stopped");
    }
}
