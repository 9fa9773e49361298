package unnamed;

import android.os.SystemClock;

// Records a heartbeat on the main thread every 250 ms
public final class WatchdogTicker implements Runnable {
    @Override
    public void run() {
        // The check thread reads this time to measure how long the main thread has been silent.
        MainThreadWatchdog.getStallTracker().setLastEventTime(SystemClock.uptimeMillis());
        // Posts itself again, so the loop lasts until stop removes the callback.
        MainThreadWatchdog.getMainHandler().postDelayed(this, 250L);
    }
}
