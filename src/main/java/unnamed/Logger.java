/*
 * Keeps a process-wide event log. Each entry is formatted with URIs redacted, kept in a bounded
 * in-memory deque, printed to logcat, optionally appended to a file, and copied to a global
 * setting. File appends and the timed read run on one single-thread executor and share the lock
 * object, so appends stay in order and a read sees the appends queued before it. After each log
 * call, pendingRefresh schedules a debounced copy of recent entries into Settings.Global. If that
 * write fails, the text is broadcast to the system UI package, where EventMirrorReceiver fills the
 * overrides map that readSetting checks first. Nothing is persisted until init sets the log file.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;

public final class Logger {
    /**
     * Holds the same lock as appendToFile, so it never reads a half-written or half-truncated
     * file. Returns "" when no file is set or the path is not a regular file.
     */
    public static String readLogFile() throws IOException {
        synchronized (lock) {
            File f = logFile;
            if (f != null) {
                return f.isFile() ? ByteText.INSTANCE.decode(FilesKt.readBytes(f)) : "";
            }
        }
        return "";
    }
    public static final Logger instance = new Logger();
    public static final Regex URI_PATTERN = new Regex(
            "\\b[a-zA-Z][a-zA-Z0-9+.-]*:(//|#Intent)\\S*");
    private static final int MAX_ENTRIES = 2000;
    private static final long LOG_TIMEOUT = 2L;
    /**
     * Guarded by synchronizing on itself. Holds formatted lines oldest first, never more than
     * MAX_ENTRIES.
     */
    public static final ArrayDeque buffer = new ArrayDeque();

    /**
     * One daemon worker runs every file append and the timed read, so they execute in the order
     * they were submitted and do not keep the process alive.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(Logger::createThread);
    /**
     * True while a mirror post is waiting on the main handler. It is set in scheduleMirror and
     * cleared in mirrorToSettings.
     */
    public static final AtomicBoolean scheduled = new AtomicBoolean(false);
    public static final Object lock = new Object();
    /**
     * Maps a setting key to event text received by EventMirrorReceiver. readSetting prefers these
     * values over Settings.Global.
     */
    public static final ConcurrentHashMap overrides =
            new ConcurrentHashMap();
    /**
     * Set by startMirroring and invoked after every log call. While it is null, nothing is
     * mirrored.
     */
    public static volatile Action pendingRefresh;
    // Info-level features whose entries are also persisted to the log file.
    public static final Set allowedFeatures = SetFactory.setOf(new String[]{"workspace", "wide_layout",
            "rotated_main", "home_restart", "desktop_fix", "miui_corner_hold", "miui_edge_redirect",
            "wide_back", "bottom_corner_gesture", "coloros_edge_inject", "bottom_corner_gesture_pilfer",
            "hook_circuit_breaker", "boot", "raw_touch", "launcher_touch", "launcher_proxy_touch",
            "miui_edge_back", "slot_pin", "slot_drag", "slot_swipe", "content_drag", "swap_presentation",
            "task_surface", "home_leash_write", "blur_layers", "touch_stream", "pin_tap"});
    /**
     * 512 KiB, or 524288 bytes. When an append pushes the file past this size, the file is cut
     * back.
     */
    private static final int FILE_LIMIT = 512 * 1024;

    /**
     * Null until init succeeds. While it is null, nothing is written to disk and reads return "".
     */
    public static volatile File logFile;

    public final void init(Context context) {
        context.getClass();
        try {
            Context applicationContext = context.getApplicationContext();
            // The application context's files directory is preferred, falling back to the given
            // context when getApplicationContext returns null.
            File file = logFile = new File((applicationContext != null ? applicationContext : context).getFilesDir(),
                    "nextep-events.log");
            // "boot" is an allowed info feature, so this entry is also persisted. retainedBytes
            // reports the size of the file left from earlier runs before this entry is appended.
            info("boot", "Process start pid=" + android.os.Process.myPid() +
                    " elapsedRealtime=" + SystemClock.elapsedRealtime() +
                    " currentTimeMillis=" + System.currentTimeMillis() +
                    " retainedBytes=" + file.length());
        } catch (Throwable ignored) {
        }
    }

    public final void registerMirrorReceiver(Context context) {
        context.getClass();
        // The action matches the one mirrorToSettings broadcasts on failure, so this receiver is
        // the fallback path for mirrored events.
        context.registerReceiver(new EventMirrorReceiver(),
                new IntentFilter("io.github.sampledev.panes.action.MIRROR_EVENTS"), 
                2);
    }

    public final String readSetting(Context context, String key) {
        context.getClass();
        key.getClass();
        // A mirrored value wins even when a global setting exists. A failing settings read yields
        // null instead of throwing.
        String override = (String) overrides.get(key);
        if (override == null) {
            Object outcome;
            try {
                outcome = Outcome.wrap(Settings.Global.getString(context.getContentResolver(), key));
            } catch (Throwable t) {
                outcome = Outcome.wrap(ResultUtils.wrapFailure(t));
            }
            override = (String) (Outcome.isFailure(outcome) ? null : outcome);
        }
        return override;
    }

    public final void debug(String feature, String message) {
        feature.getClass();
        message.getClass();
        log(Log.DEBUG, feature, message, null);
    }
    public final void info(String feature, String message) {
        feature.getClass();
        message.getClass();
        log(Log.INFO, feature, message, null);
    }
    public final void warn(String feature, String message,
            Throwable throwable) {
        feature.getClass();
        message.getClass();
        log(Log.WARN, feature, message, throwable);
    }
    public static void warn$default(Logger logger, String feature, String message,
            Throwable throwable, int i, Object o) {
        // Bit 4 of the mask marks the throwable as omitted, so it defaults to null.
        if ((i & 4) != 0) throwable = null;
        logger.warn(feature, message, throwable);
    }

    public final void error(String feature, String message,
            Throwable throwable) {
        feature.getClass();
        message.getClass();
        log(Log.ERROR, feature, message, throwable);
    }
    public static void error$default(Logger logger, String feature, String message,
            Throwable throwable, int i, Object o) {
        // Same default rule as warn$default: bit 4 leaves the throwable null.
        if ((i & 4) != 0) throwable = null;
        logger.error(feature, message, throwable);
    }

    public final boolean shouldPersist(int priority, String feature) {
        feature.getClass();
        // Warnings and errors are always persisted, info only for allowed features, and debug
        // never. For example, info "boot" is persisted and info "foo" is not.
        return priority >= Log.WARN ||
                priority == Log.INFO && allowedFeatures.contains(feature);
    }
    public final void startMirroring(Context context, String settingsKey, int maxEntries) {
        context.getClass();
        settingsKey.getClass();
        Handler handler = new Handler(Looper.getMainLooper());
        // Captures a main-looper handler, so the delayed settings write runs on the main thread.
        // Calling this again replaces the mirror target for every later log call.
        pendingRefresh = () -> scheduleMirror(handler, maxEntries, context, settingsKey);
        Action action = pendingRefresh;
        // Invoked at once, so the current buffer is mirrored about a second after start even if
        // nothing more is logged.
        if (action != null) action.invoke();
    }
    public static void startMirroring$default(Logger logger, Context context, String settingsKey,
            int maxEntries, int i, Object o) {
        // Bit 4 marks maxEntries as omitted, so the last 80 entries are mirrored.
        if ((i & 4) != 0) maxEntries = 80;
        logger.startMirroring(context, settingsKey, maxEntries);
    }

    public final String processInstanceId() {
        // Joins the process id and this object's identity hash, for example "1234/5678".
        return android.os.Process.myPid() + "/" +
                System.identityHashCode(this);
    }
    public final void log(int priority, String feature, String message,
            Throwable throwable) {
        String line;
        synchronized (buffer) {
            // Evicting before adding keeps the deque at MAX_ENTRIES or fewer. At 2000 entries the
            // oldest is dropped, and the new line brings the count back to 2000.
            if (buffer.size() == MAX_ENTRIES) buffer.removeFirst();
            StringBuilder stringBuilder = new StringBuilder();
            // Buffered and file lines carry uptime millis, the numeric priority, the feature, the
            // exception's simple name or "none", and the redacted message.
            stringBuilder.append(SystemClock.uptimeMillis());
            stringBuilder.append(" priority=");
            stringBuilder.append(priority);
            stringBuilder.append(" feature=");
            stringBuilder.append(feature);
            stringBuilder.append(" error=");
            stringBuilder.append((throwable != null) ? throwable.getClass().getSimpleName() : "none");
            stringBuilder.append(" message=");
            stringBuilder.append(instance.redact(message));
            // The cause text is the throwable's message, else its cause's toString, else the
            // string "null" from String.valueOf, and it is redacted too.
            stringBuilder.append((throwable != null) ? new StringBuilder().append(" cause=").append(instance.redact(String.valueOf((throwable.getMessage() != null) ? throwable.getMessage() : 
                        (throwable.getCause() != null) ? throwable.getCause().toString() : null))).toString() : "");
            line = stringBuilder.toString();
            buffer.addLast(line);
        }
        StringBuilder details = new StringBuilder();
        // Unlike the buffered line, the logcat line keeps the unredacted message and adds pid,
        // thread name and SDK level, plus the stack trace when there is a throwable.
        details.append("pid=").append(android.os.Process.myPid()).append(" thread=").append(Thread.currentThread().getName()).append(" feature=").append(feature).append(" sdk=").append(Build.VERSION.SDK_INT).append(" message=").append(message);
        String detailsString = details.toString();

        StringBuilder logLine = new StringBuilder(detailsString);
        if (throwable != null) {
            logLine.append("\n").append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, "NeXtep", logLine.toString());
        // The file receives the same redacted line that is kept in the buffer.
        scheduleFileWrite(priority, feature, line);

        Action action = pendingRefresh;
        // Every log call, on any thread, requests a mirror, and scheduleMirror coalesces those
        // requests.
        if (action != null) action.invoke();
    }
    public final void scheduleFileWrite(int priority, String feature, String line) {
        // Returns silently before init or for priorities that are not persisted. A submission the
        // executor rejects is swallowed.
        if (logFile == null || !shouldPersist(priority, feature)) return;
        try {
            executor.execute(() -> appendToFile(this, line));
        } catch (Throwable ignored) {
        }
    }
    public static void appendToFile(Logger logger, String line) {
        try {
            synchronized (lock) {
                File file = logFile;
                if (file != null) {
                    // Opened in append mode. closeFinally closes the stream whether or not the
                    // write threw, and a write failure is rethrown into the outer catch.
                    FileOutputStream stream = new FileOutputStream(file, true);
                    try {
                        String lineWithNewline = line + "\n";
                        byte[] bytes = lineWithNewline.getBytes(Charsets.UTF_8);
                        stream.write(bytes);
                    } catch (Throwable t) {
                        try {
                            throw t;
                        } finally {
                            CloseableKt.closeFinally(stream, t);
                        }
                    }
                    CloseableKt.closeFinally(stream, null);

                    // Shrinks the file once it grows past the limit.
                    if (file.length() > FILE_LIMIT) {
                        // The size check runs after every append under the same lock. For example,
                        // a file at 524300 bytes is rewritten with ByteText.tail of its bytes at
                        // the 524288 limit. Any I/O failure is swallowed.
                        byte[] content = FilesKt.readBytes(file);
                        byte[] truncated = ByteText.INSTANCE.tail(content, FILE_LIMIT);
                        FilesKt.writeBytes(file, truncated);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
    // Coalesces mirror requests so that at most one delayed write is pending.
    public static UnitValue scheduleMirror(Handler handler, int maxEntries, Context context, String settingsKey) {
        // Only the caller that flips the flag from false to true posts the write. Calls made
        // during the pending second return without posting.
        if (scheduled.compareAndSet(false, true)) {
            handler.postDelayed(() -> mirrorToSettings(maxEntries, context, settingsKey), 1000L);
        }
        return UnitValue.INSTANCE;
    }
    public static void mirrorToSettings(int maxEntries, Context context, String settingsKey) {
        // Clearing the flag before reading the buffer lets entries logged during this write
        // schedule another mirror instead of being missed.
        scheduled.set(false);
        String value = instance.recentEntries(maxEntries);
        Object outcome;
        try {
            // Writes the last maxEntries buffered lines, joined by newlines, under settingsKey.
            outcome = Outcome.wrap(Settings.Global.putString(context.getContentResolver(), settingsKey, value));
        } catch (Throwable t) {
            outcome = Outcome.wrap(ResultUtils.wrapFailure(t));
        }
        Throwable error = Outcome.exceptionOrNull(outcome);
        // On failure the same text, cut to its last 32000 characters, is broadcast to the system
        // UI package for EventMirrorReceiver to store in overrides. A broadcast failure is
        // ignored.
        if (error != null) {
            Log.w("NeXtep", "Event mirror " + settingsKey + " failed: " + error);
            try {
                context.sendBroadcast(new Intent("io.github.sampledev.panes.action.MIRROR_EVENTS")
                        .setPackage("com.android.systemui")
                        .putExtra("key", settingsKey)
                        .putExtra("text", StringSlices.takeLast(value, 32000)));
            } catch (Throwable ignored) {
            }
        }
    }
    public final String recentEntries(int maxEntries) {
        synchronized (buffer) {
            // Copies the deque under its lock, keeps the last maxEntries lines, and joins them
            // with newlines. For example, 3 buffered lines with maxEntries 80 yield all three.
            return ListUtils.joinToString$default(ListUtils.takeLast(ListUtils.toList(buffer), maxEntries), "\n", null, null, 0, null, null, 62, null);
        }
    }
    public final String allEntries() {
        synchronized (buffer) {
            return ListUtils.joinToString$default(buffer, "\n", null, null, 0, null, null, 62, null);
        }
    }
    public final String readLogWithTimeout() {
        // Submitting to the executor queues the read behind pending appends. It waits up to
        // LOG_TIMEOUT, which is 2 seconds, and a timeout, interruption or read failure yields "".
        if (logFile == null) return "";
        Object result;
        try {
            result = Outcome.wrap((String) executor.submit(Logger::readLogFile).get(LOG_TIMEOUT, TimeUnit.SECONDS));
        } catch (Throwable t) {
            result = Outcome.wrap(ResultUtils.wrapFailure(t));
        }
        return (String) (!Outcome.isFailure(result) ? result : "");
    }
    public final String redact(String message) {
        message.getClass();
        // Every URI_PATTERN match is replaced by "<uri>". Text without a match is returned
        // unchanged.
        return URI_PATTERN.replace(message, "<uri>");
    }

    public static Thread createThread(Runnable r) {
        Thread t = new Thread(r, "NeXtep-EventLog");
        t.setDaemon(true);
        return t;
    }
    public static final ConcurrentHashMap getOverrides() {
        return overrides;
    }
}
