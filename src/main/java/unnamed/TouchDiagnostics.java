/*
 * Collects touch diagnostics during a workspace session. A mode flag, mirrored in Settings.Global,
 * gates everything, and setWorkspaceVisible opens a 90 second window on each hidden-to-visible
 * change. Within that window onTouch follows one gesture at a time by its down time and logs its
 * start and end. It also schedules dumpsys input and SurfaceFlinger captures, on a single daemon
 * thread or on the main looper. Findings go through record into a bounded in-memory log, which
 * dumpState joins with the latest layer capture. State lives in static fields; several are
 * volatile, and the log is guarded by its own monitor.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TouchDiagnostics {
    public static final TouchDiagnostics instance = new TouchDiagnostics();

    public static volatile boolean touchDiagnosticsEnabled;

    /**
     * Tasks queued on this single daemon thread run one after another and do not keep the process
     * alive.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Panes-TouchDiagnostics");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Set by onTouch when it claims an input dump and cleared in captureInputDump's finally block,
     * so at most one input dump is pending at a time.
     */
    public static final AtomicBoolean sampling = new AtomicBoolean();

    /**
     * Down time of the gesture being followed; -1 means none, and events with a different down
     * time are ignored once the down handling is done.
     */
    public static long downTime = -1L;

    public static float downRawX;

    /**
     * Raw Y captured at the down event only; the end record measures its Y delta from it.
     */
    public static float lastRawY;

    public static boolean sampled;

    /**
     * Starts at -2000 so the 2000 ms spacing test passes for the very first event: with event time
     * 0, 0 - (-2000) = 2000.
     */
    public static long lastSampleTime = -2_000L;

    public static long lastBarsTime = -2_000L;

    public static int moveCount;

    public static long lastTouchUptime;

    /**
     * elapsedRealtime of the last settings read or write; refreshEnabled reads the setting again
     * once 2000 ms have passed since it.
     */
    public static volatile long stateCheckedAt;

    public static volatile boolean stateKnown;

    public static volatile boolean sessionVisible;

    public static boolean startToastShown;

    public static boolean endToastShown;

    /**
     * uptimeMillis at which the current session ends; delayed captures compare against it to tell
     * whether a newer session has started since they were scheduled.
     */
    public static volatile long sessionUntil;

    public static final ArrayDeque<String> log = new ArrayDeque<>();

    /**
     * Latest status bar layer capture; reset to pending when a session starts and replaced by
     * captureBarLayers only for that same session.
     */
    public static volatile String layerDump = "not captured";

    public final void syncSystemUiState(Context app) {
        // Only the systemui process drives the watchdog; in any other process the call does
        // nothing.
        if (!Util.areEqual(app.getPackageName(), "com.android.systemui")) return;
        MainThreadWatchdog.INSTANCE.setEnabled(app, touchDiagnosticsEnabled);
    }

    public final String dumpState() {
        synchronized (log) {
            // Holding the log monitor keeps the joined entries consistent with concurrent record
            // calls; remainingMs is clamped at 0, and lastTouchAgeMs is -1 before any touch.
            return "mode=" + (touchDiagnosticsEnabled ? "runtime" : "off") + " enabled=false loadedBuild=standard pending=" + sampling.get() + " visible=" + sessionVisible + " remainingMs=" + Math.max(sessionUntil - SystemClock.uptimeMillis(), 0L) + " lastTouchAgeMs=" + (lastTouchUptime > 0L ? SystemClock.uptimeMillis() - lastTouchUptime : -1L) + "\n" + layerDump + "\n" + mklmfdjb.dvusnftzq(log, "\n", null, null, 0, null, null, 62, null);
        }
    }

    public final void setDiagnosticsEnabled(Context context, final boolean enabled) {
        // The in-memory flag and check time are set before publishing, so refreshEnabled returns
        // the new value for the next 2000 ms even if the settings write fails.
        touchDiagnosticsEnabled = enabled;
        stateKnown = true;
        stateCheckedAt = SystemClock.elapsedRealtime();
        // The outcome is kept as a wrapped value so a failed write is only logged
        Object published;
        try {
            ContentResolver resolver = context.getContentResolver();
            int value = enabled ? 1 : 0;
            // The default -1 matches neither 0 nor 1, so a missing setting is always written,
            // while an equal stored value skips the write.
            if (Settings.Global.getInt(resolver, "nextep_touch_diagnostics_enabled", -1) != value) {
                Settings.Global.putInt(resolver, "nextep_touch_diagnostics_enabled", value);
            }
            published = lsssqri.ejtuak(UnitValue.INSTANCE);
        } catch (Throwable e) {
            published = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
        Throwable error = lsssqri.glxgxfl(published);
        if (error != null) {
            Logger.instance.warn("touch_diagnostics", "Unable to publish diagnostics mode=" + enabled, error);
        }
        // Runs whether or not the publish succeeded, using the in-memory flag.
        syncSystemUiState(context);
    }

    public final boolean loadDiagnosticsMode(Context context) {
        return context.getSharedPreferences("nextep_settings", 0).getBoolean("touch_diagnostics_mode", false);
    }

    public final void saveDiagnosticsMode(Context context, boolean enabled) {
        // commit writes synchronously and reports success, so the broadcast to the systemui
        // package and the log line follow only a stored preference; a failed write goes to
        // Requirements.fail.
        if (context.getSharedPreferences("nextep_settings", 0).edit().putBoolean("touch_diagnostics_mode", enabled).commit()) {
            context.sendBroadcast(new Intent("io.github.sampledev.panes.action.WORKSPACE_CONFIG_CHANGED").addFlags(Intent.FLAG_RECEIVER_FOREGROUND).setPackage("com.android.systemui"));
            Logger.instance.info("touch_diagnostics", "Diagnostics mode requested=" + enabled);
        } else Requirements.fail("Check failed.");
    }

    public final Context currentApplication() {
        Object application;
        try {
            // Reflection on ActivityThread.currentApplication supplies the context when
            // refreshEnabled is given null; a result that is not a Context is turned into null
            // before it is wrapped.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object current = activityThread.getMethod("currentApplication").invoke(null);
            application = lsssqri.ejtuak(current instanceof Context ? (Context) current : null);
        } catch (Throwable e) {
            application = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
        return (Context) (lsssqri.fkgafb(application) ? null : application);
    }

    public final void setWorkspaceVisible(boolean visible) {
        // While diagnostics are off nothing changes, not even sessionVisible, so a workspace shown
        // before enabling does not count as visible until the next call.
        if (refreshEnabled(null)) {
            // Only a hidden-to-visible change starts a session, and repeated visible calls keep
            // the running window; shown at uptime 10000, the session ends at 100000.
            if (visible && !sessionVisible) {
                sessionUntil = SystemClock.uptimeMillis() + 90_000L;
                startToastShown = false;
                endToastShown = false;
                layerDump = "pending";
                record("session start=" + SystemClock.uptimeMillis() + " duration=90s build=standard");
                // The delayed task captures layers 800 ms later, but only if the workspace is
                // still visible and no newer session has replaced sessionUntil.
                final long until = sessionUntil;
                scheduler.schedule(() -> {
                    if (sessionVisible && sessionUntil == until) captureBarLayers(until);
                }, 800L, TimeUnit.MILLISECONDS);
            }
            sessionVisible = visible;
            if (!visible) {
                // Hiding drops the followed gesture, so the rest of an in-flight gesture is
                // ignored.
                downTime = -1L;
                record("session workspace hidden");
            }
        }
    }

    public final boolean refreshEnabled(Context context) {
        Context app = context != null ? context : currentApplication();
        if (app == null) return touchDiagnosticsEnabled;
        long now = SystemClock.elapsedRealtime();
        // The setting is read again when it was never known or the last check is at least 2000 ms
        // old; for example, after a check at 10000, a call at 11999 returns the cached flag and
        // one at 12000 reads again.
        if (!stateKnown || now - stateCheckedAt >= 2000L) {
            stateKnown = true;
            stateCheckedAt = now;
            Object enabled;
            try {
                enabled = lsssqri.ejtuak(Settings.Global.getInt(app.getContentResolver(), "nextep_touch_diagnostics_enabled", 0) == 1);
            } catch (Throwable e) {
                enabled = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
            }
            // When lsssqri.fkgafb flags the held value, diagnostics are treated as off.
            touchDiagnosticsEnabled = (Boolean) (lsssqri.fkgafb(enabled) ? Boolean.FALSE : enabled);
            syncSystemUiState(app);
        }
        return touchDiagnosticsEnabled;
    }

    public final void onTouch(final Context context, final MotionEvent event, boolean displayId) {
        // displayId is a boolean here; a touch counts only when diagnostics are on, displayId is
        // true and a session is visible.
        if (!refreshEnabled(context) || !displayId || !sessionVisible) return;
        long now = SystemClock.uptimeMillis();
        // After the 90 s window, touches log nothing and show a long toast once per session; the
        // flag is reset only when a new session starts.
        if (now > sessionUntil) {
            if (!endToastShown) {
                endToastShown = true;
                Toast.makeText(context, "\u8bca\u65ad\u91c7\u6837\u5df2\u7ed3\u675f\uff1b\u9000\u51fa\u518d\u8fdb\u5165\u683c\u7a97\u53ef\u91cd\u65b0\u8bb0\u5f55 90 \u79d2", 1).show();
            }
            return;
        }
        if (!startToastShown) {
            startToastShown = true;
            Toast.makeText(context, "\u8bca\u65ad\u91c7\u6837\u4e2d\uff1a\u8bf7\u5728 90 \u79d2\u5185\u590d\u73b0\u95ee\u9898\uff0c\u518d\u5bfc\u51fa\u65e5\u5fd7", 1).show();
        }
        lastTouchUptime = now;
        // ACTION_DOWN (0) starts following a gesture: the move count, sample flag and start point
        // are reset before the down is logged with the task description at that point.
        if (event.getActionMasked() == 0) {
            downTime = event.getDownTime();
            moveCount = 0;
            sampled = false;
            downRawX = event.getRawX();
            lastRawY = event.getRawY();
            record("down t=" + downTime + " monitorDisplay=0 raw=" + downRawX + "," + lastRawY + " pointers=" + event.getPointerCount() + " " + TaskSurfaceController.instance.describeTasksAt(downRawX, lastRawY));
            // A down within 48 dp of the top logs a status bar diagnosis at once, if no input
            // sample was taken in the last 2000 ms; for example, at density 3 the limit is 144 px,
            // so raw Y 120 qualifies.
            if (lastRawY <= context.getResources().getDisplayMetrics().density * 48.0f && event.getEventTime() - lastSampleTime >= 2_000L) {
                record("bars at down=" + downTime + "\n" + StatusBarPinner.instance.diagnoseStatusBar(true));
            }
            // The same top-edge down schedules logBarsAfterPull 700 ms later on the main looper,
            // at most once per 2000 ms of event time.
            if (lastRawY <= context.getResources().getDisplayMetrics().density * 48.0f && event.getEventTime() - lastBarsTime >= 2_000L) {
                lastBarsTime = event.getEventTime();
                final long down = downTime;
                new Handler(Looper.getMainLooper()).postDelayed(() -> logBarsAfterPull(down), 700L);
            }
        }
        // Events from any gesture but the followed one stop here, including every event after an
        // up or cancel has reset downTime to -1.
        if (downTime != event.getDownTime()) return;
        if (event.getActionMasked() == 2) moveCount++;
        // At most one input dump is taken per gesture, on its down or a move (2), spaced 2000 ms
        // apart; compareAndSet also refuses while an earlier dump is running, and then sampled
        // stays false so a later move can retry.
        if (!sampled && czbzrx.glxgxfl(new Integer[]{0, 2}).contains(event.getActionMasked()) && event.getEventTime() - lastSampleTime >= 2_000L && sampling.compareAndSet(false, true)) {
            sampled = true;
            lastSampleTime = event.getEventTime();
            final long down = downTime;
            final long sampleTime = event.getEventTime();
            // The dump runs 80 ms later on the scheduler thread with the down and event times
            // captured now, since downTime may change by then.
            scheduler.schedule(() -> {
                captureInputDump(down, sampleTime, context);
            }, 80L, TimeUnit.MILLISECONDS);
        }
        // ACTION_UP (1) or ACTION_CANCEL (3) logs the gesture summary, with deltas from the down
        // point, and stops following the gesture.
        if ((event.getActionMasked() == 1 || event.getActionMasked() == 3)) {
            record("end down=" + downTime + " t=" + event.getEventTime() + " action=" + event.getActionMasked() + " raw=" + event.getRawX() + "," + event.getRawY() + " delta=" + (event.getRawX() - downRawX) + "," + (event.getRawY() - lastRawY) + " moves=" + moveCount + " sampled=" + sampled);
            downTime = -1L;
        }
    }

    public final void record(String entry) {
        synchronized (log) {
            // Keeps at most 60 entries and about 160000 characters, but never drops the newest one
            while (log.size() >= 60) {
                log.removeFirst();
            }
            log.addLast(entry);
            // Example: if a new entry brings the total to 170000 characters, the oldest entries
            // are removed until the sum is at most 160000 or only the new entry remains.
            while (true) {
                int total = 0;
                for (String it : log) total += it.length();
                if (total <= 160000 || log.size() <= 1) break;
                log.removeFirst();
            }
        }
    }

    public static void captureInputDump(long down, long requested, Context context) {
        try {
            // Runs on the scheduler thread; sampling is cleared in the finally block on every
            // path, so a failed dump does not block later samples.
            Process process = new ProcessBuilder("/system/bin/dumpsys", "-t", "1", "input").redirectErrorStream(true).start();
            String dump;
            try {
                Reader reader = new InputStreamReader(process.getInputStream(), dmdzmwxiq.ejtuak);
                try {
                    StringBuilder builder = new StringBuilder();
                    char[] buffer = new char[4096];
                    // The cap is checked before each read, so the text can exceed 512000
                    // characters by up to one 4096-character buffer.
                    while (builder.length() < 512000) {
                        int read = reader.read(buffer);
                        if (read < 0) break;
                        builder.append(buffer, 0, read);
                    }
                    dump = builder.toString();
                } catch (Throwable sampleError) {
                    xnceralju.sshnoyf(reader, sampleError);
                    throw sampleError;
                }
                xnceralju.sshnoyf(reader, null);
            } catch (Throwable readError) {
                // The child process is destroyed on the error path as well as after a normal read.
                process.destroy();
                throw readError;
            }
            process.destroy();
            DumpParser parser = DumpParser.INSTANCE;
            // describePackage turns each package found in the dump into a line, and the entry then
            // adds the parser's summary.
            String packages = mklmfdjb.dvusnftzq(parser.extractPackages(dump), "\n", null, null, 0, null, packageName -> describePackage(context, (String) packageName), 30, null);
            instance.record("dispatch down=" + down + " requested=" + requested + " captured=" + SystemClock.uptimeMillis() + "\n" + packages + "\n" + parser.summarize(dump));
        } catch (Exception error) {
            // An Exception from starting or reading the dump records only the exception's class
            // name.
            instance.record("dispatch down=" + down + " unavailable=" + error.getClass().getSimpleName());
        } finally {
            sampling.set(false);
        }
    }

    public static CharSequence describePackage(Context context, String packageName) {
        Object description;
        try {
            // A null versionName prints version=null, and when lsssqri.fkgafb flags the held value
            // the line falls back to version=unavailable.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = info.versionName;
            String safeVersion = versionName != null ? StringSlices.take(new xrjhmg("[^a-zA-Z0-9_.+-]").tqncyw(versionName, "_"), 80) : null;
            description = lsssqri.ejtuak(packageName + " version=" + safeVersion + " code=" + info.getLongVersionCode());
        } catch (Throwable e) {
            description = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
        return (CharSequence) (lsssqri.fkgafb(description) ? packageName + " version=unavailable" : description);
    }

    public static void logBarsAfterPull(long down) {
        instance.record("bars after pull=" + down + "\n" + StatusBarPinner.instance.diagnoseStatusBar(true));
        // Called on the main looper; the SurfaceFlinger dump is then handed to the scheduler
        // thread.
        scheduler.execute(() -> logLayers(down));
    }

    public static void logLayers(long down) {
        Object layers;
        try {
            layers = lsssqri.ejtuak(instance.dumpSurfaceFlinger());
        } catch (Throwable e) {
            layers = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }
        Throwable error = lsssqri.glxgxfl(layers);
        // A failed dump records only the exception's class name under the same down time.
        instance.record("layers after pull=" + down + "\n" + (error != null ? "unavailable=" + error.getClass().getSimpleName() : layers));
    }

    public final void captureBarLayers(long requested) {
        try {
            String capturedLayers = "bar layers sessionUntil=" + requested + " captured=" + SystemClock.uptimeMillis() + " visible=" + sessionVisible + "\n" + dumpSurfaceFlinger();
            // Written only if sessionUntil still matches, so a capture that ends after a newer
            // session started does not overwrite that session's pending dump.
            if (sessionUntil == requested) layerDump = capturedLayers;
        } catch (Exception error) {
            if (sessionUntil == requested)
                layerDump = "bar layers unavailable=" + error.getClass().getSimpleName();
        }
    }

    public final String dumpSurfaceFlinger() throws IOException {
        // dumpsys runs with a 2 second timeout, and its output is read like the input dump but
        // with an 8192-character buffer and a 2000000-character cap; the process is destroyed on
        // both paths before LayerTreeParser reduces the text to the status bar layer description.
        Process process = new ProcessBuilder("/system/bin/dumpsys", "-t", "2", "SurfaceFlinger").redirectErrorStream(true).start();
        String dump;
        try {
            Reader reader = new InputStreamReader(process.getInputStream(), dmdzmwxiq.ejtuak);
            try {
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[8192];
                while (builder.length() < 2000000) {
                    int read = reader.read(buffer);
                    if (read < 0) break;
                    builder.append(buffer, 0, read);
                }
                dump = builder.toString();
            } catch (Throwable sampleError) {
                xnceralju.sshnoyf(reader, sampleError);
                throw sampleError;
            }
            xnceralju.sshnoyf(reader, null);
        } catch (Throwable readError) {
            process.destroy();
            throw readError;
        }
        process.destroy();
        LayerTreeParser layerParser = LayerTreeParser.INSTANCE;
        return layerParser.describeStatusBarLayers(dump);
    }
}
