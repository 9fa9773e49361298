/*
 * Samples what each pane's task is running every 30 seconds, and logs one summary line plus the
 * recent process exits of those packages. start stores a supplier of panes, posts a baseline
 * sample on the main looper, then arms a poll that reposts itself. The supplier is called on the
 * main thread, while recordUsage runs on a single background thread, so only that thread touches
 * cpuTimes and lastSampleTime. For each pane, recordUsage finds the matching running task,
 * resolves its package and UID, and reports the change in that UID's cumulative CPU time since the
 * previous sample. Each system query goes through runSafely, so a failing query gives null and a
 * "?" or "none" in the line rather than an exception.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.health.HealthStats;
import android.os.health.SystemHealthManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Periodically samples the top task of each pane: the CPU time of its package's UID since the
 * previous sample, the best process importance and the task's visibility. Also logs process exits
 * of those packages since the previous sample. Purely diagnostic; caps nothing. Logs under slot_usage.
 */
public final class UsageMonitor
{
    /**
     * Immutable value for one pane: a label, the task ID to look up, a paused flag and an optional
     * refresh rate printed as fps. Equality and hashing cover all four fields, and refreshRate may
     * be null.
     */
    public static final class Pane
    {
        public final String name;
        public final int taskId;
        public final boolean paused;
        public final Float refreshRate;

        public Pane(String name, int taskId, boolean paused, Float refreshRate)
        {
            this.name = name;
            this.taskId = taskId;
            this.paused = paused;
            this.refreshRate = refreshRate;
        }

        public final Float getRefreshRate()
        {
            return refreshRate;
        }

        public final boolean isPaused()
        {
            return paused;
        }

        public final int getTaskId()
        {
            return taskId;
        }

        public final String getName()
        {
            return name;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) { return true; }
            if (!(o instanceof Pane)) { return false; }
            Pane other = (Pane)o;
            if (!Equality.areEqual(name, other.name)) { return false; }
            if (taskId != other.taskId) { return false; }
            if (paused != other.paused) { return false; }
            if (!Equality.areEqual(refreshRate, other.refreshRate)) { return false; }
            return true;
        }

        @Override
        public int hashCode()
        {
            // Combines the fields with the usual 31 multiplier, and a null refreshRate adds 0.
            // name.hashCode() is called directly, so hashing needs a non-null name.
            int result = ((name.hashCode() * 31 + Integer.hashCode(taskId)) * 31 + Boolean.hashCode(paused)) * 31;
            Float rate = this.refreshRate;
            return result + (rate == null ? 0 : rate.hashCode());
        }

        @Override
        public String toString()
        {
            return "Pane(name=" + name + ", taskId=" + taskId + ", paused=" + paused + ", refreshRate=" + refreshRate + ")";
        }
    }

    public static final Companion COMPANION = new Companion(null);

    public final Context context;
    public final Handler handler;
    public final ExecutorService executor;
    public final ActivityManager activityManager;
    public final SystemHealthManager healthManager;
    /**
     * Maps a UID to the cumulative CPU total read at its last sample. recordUsage replaces the
     * entry on each read, and a missing entry makes that UID's delta unknown.
     */
    public final HashMap<Number, Number> cpuTimes;
    /**
     * Tags whose failure has already been warned about. Entries are never removed, so each tag
     * warns at most once per monitor.
     */
    public final Set<String> reportedErrors;
    /**
     * Wall-clock milliseconds of the last recordUsage call, whether or not it logged. It starts at
     * 0, and the baseline sample sets it before any logged window.
     */
    public long lastSampleTime;
    public Supplier source;
    public final Runnable pollTask;
    public UsageMonitor(Context context)
    {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
        this.handler = new Handler(Looper.getMainLooper());
        // One thread runs samples one at a time in submission order, so each cpuTimes delta is
        // taken against the sample queued just before it.
        this.executor = Executors.newSingleThreadExecutor(UsageMonitor::newUsageThread);
        this.activityManager = (ActivityManager)this.context.getSystemService(ActivityManager.class);
        this.healthManager = (SystemHealthManager)this.context.getSystemService(SystemHealthManager.class);
        this.cpuTimes = new HashMap<Number, Number>();
        this.reportedErrors = new LinkedHashSet<String>();
        // Polls the source every 30 seconds and records usage on the executor.
        this.pollTask = new Runnable()
        {
            public void run()
            {
                Supplier source1;
                List slots;
                source1 = source;
                if (source1 != null)
                {
                    slots = (List)source1.get();
                    if (slots != null) { executor.execute(() -> { recordUsage(slots, true); }); }
                }
                // Reposts itself even when source is null or supplies null. Only removeCallbacks,
                // in stop or start, ends the chain.
                handler.postDelayed(this, 30000L);
            }
        };
    }

    public final void recordUsage(List<UsageMonitor.Pane> slots, boolean logWindow)
    {
        long now = System.currentTimeMillis();
        // Asks for up to 64 tasks. A failure gives null, which is treated as no tasks, so every
        // pane then reports a null package.
        List tasks = (List)this.runSafely("tasks", () -> this.activityManager.getRunningTasks(64));
        Iterable taskInfos = tasks != null ? (Iterable)tasks : (Iterable)CollectionUtils2.emptyList();
        List procs = (List)this.runSafely("processes", () -> this.activityManager.getRunningAppProcesses());
        Iterable processes = procs != null ? (Iterable)procs : (Iterable)CollectionUtils2.emptyList();
        Set packages = (Set)(new LinkedHashSet());
        Iterable report = (Iterable)slots;
        Collection destination = (Collection)(new ArrayList(CollectionSizes.sizeOrDefault(report, 10)));
        for (Object item : report)
        {
            UsageMonitor.Pane slot = (UsageMonitor.Pane)item;
            Iterator iterator = taskInfos.iterator();
            Object task;
            ActivityManager.RunningTaskInfo td;
            ComponentName component;
            String packageName;
            Number uid;
            Long t;
            Number delta;
            Long prev;
            Comparable worstImportance;
            for (;;)
            {
                // Takes the first task whose ID matches the pane. If none matches, task stays
                // null, and package, UID, cpu, importance and visibility all fall back to null,
                // "?" or "none".
                if (!iterator.hasNext()) { task = null; break; }
                task = iterator.next();
                if (((ActivityManager.RunningTaskInfo)task).taskId == slot.getTaskId()) { break; }
            }
            td = (ActivityManager.RunningTaskInfo)task;
            component = td != null ? td.topActivity : null;
            if (component == null)
            {
                if (td != null) { component = td.baseActivity; } else { component = null; }
            }
            if (component != null) { packageName = component.getPackageName(); } else { packageName = null; }
            // Collects each distinct package in pane order. Only these packages have their exits
            // logged below.
            if (packageName != null) packages.add(packageName);
            if (packageName != null) {
                int userId = 0;
                if (td != null)
                {
                    // A null user ID from the helper is treated as user 0.
                    Integer taskUserId = TaskInfoUtils.INSTANCE.getUserId(td);
                    userId = taskUserId != null ? taskUserId : 0;
                }

                uid = (Number)this.fetchUid(packageName, userId);
            } else {
                uid = null;
            }

            Number uid1 = uid;
            if (uid1 != null) {
                t = fetchCpuTime(uid1.intValue());
            } else {
                t = null;
            }

            Long t1 = t;
            if (uid1 != null && t1 != null) {
                // put returns the earlier total. For example, an earlier 4200 ms and a new 4320 ms
                // give a delta of 120, logged as "+120ms". A UID with no earlier entry since the
                // map was last cleared logs "?".
                prev = (Long)this.cpuTimes.put(uid1, t1);
                delta = prev != null ? (Number)(t1 - prev) : null;
            } else {
                delta = null;
            }

            Number delta1 = delta;
            if (uid1 != null) {
                int uid2 = uid1.intValue();
                ArrayList matching = new ArrayList();
                for (Object element : processes) {
                    // Only processes running under the resolved UID take part in the importance
                    // comparison.
                    if ((((ActivityManager.RunningAppProcessInfo)element).uid == uid2))
                    {
                        matching.add(element);
                    }
                }

                // Lowest importance value among the UID's processes
                Iterator procIterator = matching.iterator();
                if (procIterator.hasNext()) {
                    Comparable value = ((ActivityManager.RunningAppProcessInfo)procIterator.next()).importance;
                    while (procIterator.hasNext()) {
                        Comparable candidate = ((ActivityManager.RunningAppProcessInfo)procIterator.next()).importance;
                        if (value.compareTo(candidate) > 0) {
                            value = candidate;
                        }
                    }

                    worstImportance = value;
                } else {
                    worstImportance = null;
                }
            } else {
                worstImportance = null;
            }

            String state = slot.getName();
            String state1 = slot.isPaused() ? "paused" : "live";
            String str = delta1 != null ? "+" + delta1 +"ms" : "?";
            Object value = worstImportance == null ? "none" : worstImportance;
            Boolean visible = td != null ? Boolean.valueOf(td.isVisible()) : null;
            // Builds a line such as "left=com.example.app live cpu=+120ms importance=100
            // visible=true fps=60.0". An unresolved pane gives "=null", "cpu=?", "importance=none"
            // and "visible=null".
            destination.add((Object)(state +"="+ packageName +" "+ state1 +" cpu="+ str +" importance="+ value +" visible="+ visible +" fps="+ slot.getRefreshRate()));
        }

        List lines = (List)destination;
        Set<String> exitPackages = packages;
        if (logWindow)
        {
            // Integer division truncates the window, so 30500 ms logs "window=30s". Pane lines are
            // joined with " | ".
            Logger.instance.info("slot_usage", "window=" + (now - this.lastSampleTime) / 1000L + "s " + ListUtils.joinToString((Iterable)lines, (CharSequence)" | ", null, null, 0, null, null, 62, null));
            for (String exitPackage : exitPackages)
            {
                // Asks for at most three of the most recent exit records across all of the
                // package's processes (pid 0). A window with more exits therefore shows no more
                // than three of them.
                Iterable reasons = (Iterable)this.runSafely("exits", () -> this.activityManager.getHistoricalProcessExitReasons(exitPackage, 0, 3));
                if (reasons == null) { reasons = (Iterable)CollectionUtils2.emptyList(); }
                report = reasons;
                destination = (Collection)(new ArrayList());
                Iterable recent = report;
                for (Object item : recent)
                {
                    ApplicationExitInfo exitInfo = (ApplicationExitInfo)item;
                    // Keeps only exits newer than the previous sample, so an exit already logged
                    // in an earlier window is not logged again.
                    if (exitInfo.getTimestamp() > this.lastSampleTime) { destination.add(item); }
                }

                for (Object item : (List)destination)
                {
                    ApplicationExitInfo info = (ApplicationExitInfo)item;
                    Logger.instance.info("slot_usage", "Exited package="+ exitPackage +" reason="+
                            "" + info.getReason() +" importance="+ "" + info.getImportance() +" pss="+
                            "" + info.getPss() +"kB description="+ "" + info.getDescription());
                }
            }
        }

        // Set only after the exit filter, which needs the previous sample's time.
        this.lastSampleTime = now;
    }

    // Returns null on failure; the first failure per tag is logged once.
    public final Object runSafely(String tag, Supplier block)
    {
        Object value;
        try
        {
            value = Outcome.wrap(block.get());
        }
        catch (Throwable t)
        {
            value = Outcome.wrap(ResultUtils.wrapFailure(t));
        }
        Throwable error = Outcome.exceptionOrNull(value);
        // For example, the first "cpu" failure logs "Unavailable cpu: SecurityException …" and
        // later "cpu" failures stay silent. A block that returns null looks the same to callers as
        // a failure.
        if (error != null && this.reportedErrors.add(tag))
        {
            Logger.warn$default(Logger.instance, "slot_usage",
                    "Unavailable " + tag + ": " + error.getClass().getSimpleName() + " " + error.getMessage(), null, 4, null);
        }
        return Outcome.isFailure(value) ? null : value;
    }

    public final Integer fetchUid(String packageName, int userId)
    {
        return (Integer)this.runSafely("uid", () -> computeUid(packageName, userId));
    }

    private int computeUid(String packageName, int userId)
    {
        try
        {
            // Keeps the package's UID modulo 100000 and adds the user offset. For example, uid
            // 10123 with userId 10 gives 10123 + 1000000 = 1010123.
            return this.context.getPackageManager().getApplicationInfo(packageName, 0).uid % 100000 + userId * 100000;
        }
        catch (Throwable t)
        {
            // Passes the checked lookup failure on unchanged
            throw sneakyThrow(t);
        }
    }

    public final Long fetchCpuTime(int uid)
    {
        return (Long)this.runSafely("cpu", () -> readCpuTime(uid));
    }

    private long readCpuTime(int uid)
    {
        // If the snapshot throws, runSafely in fetchCpuTime catches it and the pane logs "?".
        HealthStats stats = (HealthStats)this.healthManager.takeUidSnapshot(uid);
        // Sums the CPU time measurements that the snapshot has
        Iterator keys = CollectionUtils2.listOf(new Integer[]{ Integer.valueOf(10062), Integer.valueOf(10063)}).iterator();
        long total = 0L;
        while (keys.hasNext())
        {
            int key = ((Number)keys.next()).intValue();
            // An absent measurement adds 0. If neither key is present the total is 0, so the delta
            // logs "+0ms" rather than "?".
            total += stats.hasMeasurement(key) ? stats.getMeasurement(key) : 0L;
        }
        return total;
    }

    public final void start(Supplier source)
    {
        this.source = source;
        // Dropping any pending poll means repeated start calls keep a single chain. The baseline
        // is posted first, so it is queued ahead of the first poll 30 seconds later.
        this.handler.removeCallbacks(this.pollTask);
        this.handler.post(() -> {
            submitSnapshot(source, this);
        });
        this.handler.postDelayed(this.pollTask, 30000L);
    }

    public final void stop()
    {
        // With source cleared, a poll that has already run skips sampling, and removeCallbacks
        // drops the pending poll. Work already queued on the executor still runs.
        this.source = null;
        this.handler.removeCallbacks(this.pollTask);
    }

    // Takes a baseline sample without logging it.
    private static void submitSnapshot(Supplier action, UsageMonitor usage)
    {
        List slots = (List)action.get();
        if (slots == null) { return; }
        // Clearing cpuTimes makes the first logged window measure CPU from this baseline and not
        // from an earlier start.
        usage.executor.execute(() -> { usage.cpuTimes.clear(); usage.recordUsage(slots, false); });
    }

    private static Thread newUsageThread(Runnable runnable) { return new Thread(runnable, "NeXtep-Usage"); }

    /**
     * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown without
     * being declared. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(t)"; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(Token marker) {
            this();
        }
    }

}
