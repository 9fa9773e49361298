/*
 * Turns named status metrics (CPU, memory, battery, time, date, network, calendar, pomodoro and
 * others) into display text, and keeps the cached readings that text is built from. updateReadings
 * collects the metric keys of the given title groups and advances the pomodoro timer on every
 * call. At most every 2 seconds it refreshes only the readings those keys need, and at most every
 * 60 seconds it fetches the next calendar event on a new thread. render then formats the cached
 * fields, except for the battery-based metrics, which read the battery broadcast each time. Each
 * reader catches failures into Outcome values, tries a system API before falling back to /proc or
 * /sys files, sets its unavailable flag and warns once per metric name. CPU percent and network
 * rates are deltas between two polls, so the first poll cannot produce a new value for them.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.CpuUsageInfo;
import android.os.HardwarePropertiesManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;

public final class SystemStatus {
    public final Context context;
    public static final SystemStatus.Companion Companion = new SystemStatus.Companion(null);
    /**
     * Keys whose presence after a poll triggers the one-time readings log in updateReadings.
     */
    public static final Set metricKeys = SetFactory.setOf(new String[] { "cpu", "cpu_freq", "cpu_temp", "memory", "overview" });
    public final PomodoroTimer pomodoroTimer;
    /**
     * Metric names already warned about by reportUnsupported; the constructor fills it with an
     * insertion-ordered LinkedHashSet.
     */
    public final Set unsupportedReports;
    /**
     * elapsedRealtime milliseconds of the last throttled poll; it starts at 0, so the first
     * updateReadings call polls.
     */
    public long lastPollTime;
    public Integer cpuPercent;
    /**
     * Pair of (active, total) counters from the previous CPU read; readCpuPercent needs it to
     * compute a delta.
     */
    public Pair lastCpuSample;
    public Float cpuFreq;
    public Float cpuTempC;
    public Integer memoryPercent;
    public long lastCalendarPoll;
    /**
     * nextEventTitle and nextEventBegin are written by fetchNextEvent on its worker thread and
     * read by render; null title means no event.
     */
    public String nextEventTitle;
    public long nextEventBegin;
    /**
     * Bytes per second computed by updateTraffic; they stay 0 until two snapshots exist.
     */
    public long rxSpeed;
    public long txSpeed;
    /**
     * Holds (time, rx bytes, tx bytes) from the last updateTraffic call.
     */
    public HoldSnapshot trafficSnapshot;
    /**
     * Set once the first readings log is written and never cleared, so that log happens once per
     * instance.
     */
    public boolean networkReported;
    /**
     * Each unavailable flag is set by its reader when no source worked; render passes the flag on
     * to ValueFormatter.
     */
    public boolean cpuUsageUnavailable;
    public boolean cpuFreqUnavailable;
    public boolean cpuTempUnavailable;
    public boolean memoryUnavailable;

    public SystemStatus(Context context) {
        super();
        this.context = context;
        this.unsupportedReports = new LinkedHashSet();
        this.pomodoroTimer = new PomodoroTimer();
    }

    /**
     * Regex.matches needs the whole name to match, so cpu0 and cpu12 pass while cpufreq and
     * cpuidle do not.
     */
    public static boolean isCpuDir(File file) {
        return new Regex("cpu\\d+").matches(file.getName());
    }

    public static boolean isThermalZone(File file) {
        // The false argument makes the prefix test case-sensitive.
        return StringHelpers.startsWith$default(file.getName(), "thermal_zone", false, 2, null);
    }

    /**
     * Most cases format cached fields; battery, charging, battery_temp and overview read the
     * battery broadcast on each call. text2 is used only by the "text" case, and an unknown key
     * gives an empty string.
     */
    public final CharSequence render(String metric, String text2) {
        String unavailable = this.getString(StringRes.reading_unavailable);
        switch (metric) {
            case "cpu":
                String p = this.cpuPercent != null ? "CPU " + this.cpuPercent + "%" : null;
                // Passes the value, the unavailable flag and two fallback texts; the text turns
                // highlighted once usage reaches 80 percent.
                return this.highlight(ValueFormatter.INSTANCE.format(p, this.cpuUsageUnavailable, unavailable, "CPU —"), this.cpuPercent != null && this.cpuPercent >= 80);
            case "memory":
                return this.getString(StringRes.memory_usage, ValueFormatter.INSTANCE.format(this.memoryPercent != null ? this.memoryPercent.toString() : null, this.memoryUnavailable, unavailable, "—"));
            case "battery":
                return this.formatBattery(this.readBattery());
            case "time":
                // The skeleton follows the device 24-hour setting, and bestDateTimePattern turns
                // it into the locale's own pattern.
                return this.formatTime(DateFormat.is24HourFormat(this.context) ? "Hms" : "hms");
            case "date":
                return this.formatTime("MMMEd");
            case "overview": {
                SystemStatus.BatteryStatus bat = this.readBattery();

                // Battery temperature is truncated to an int, so 44.9 shows as 44°C and does not
                // highlight; the highlight needs CPU of at least 80 percent or a battery at 45°C
                // or more.
                return this.highlight(ValueFormatter.INSTANCE.format(this.cpuPercent != null ? "CPU " + this.cpuPercent + "%" : null, this.cpuUsageUnavailable, unavailable, "CPU —") + " · " + this.getString(StringRes.memory_usage, ValueFormatter.INSTANCE.format(this.memoryPercent != null ? this.memoryPercent.toString() : null, this.memoryUnavailable, unavailable, "—")) + " · " + ((Object)((int)bat.getTempC())) + "°C", this.cpuPercent != null && this.cpuPercent >= 80 || bat.getTempC() >= 45.0F);
            }
            case "cpu_freq":
                // Locale.US keeps the decimal point as '.', so 2.4f prints as 2.4GHz on every
                // locale.
                return ValueFormatter.INSTANCE.format(this.cpuFreq != null ? String.format(Locale.US, "%.1fGHz", this.cpuFreq) : null, this.cpuFreqUnavailable, unavailable, "CPU — GHz");
            case "cpu_temp":
                // Truncated to whole degrees; the highlight starts at 70°C.
                return this.highlight(ValueFormatter.INSTANCE.format(this.cpuTempC != null ? "CPU " + ((int) this.cpuTempC.floatValue()) + "°C" : null, this.cpuTempUnavailable, unavailable, "CPU —°C"), this.cpuTempC != null && this.cpuTempC >= 70.0F);
            case "text": {
                // A blank title, including one made only of spaces, falls back to the placeholder
                // string.
                if (StringsKt.isBlank(text2)) {
                    return this.getString(StringRes.title_placeholder);
                } else {
                    return text2;
                }
            }
            case "network":
                return "" + '↓' + this.formatRate(this.rxSpeed) + " \u2191" + this.formatRate(this.txSpeed);
            case "pomodoro":
                // Uses formatRemaining with its default argument.
                return PomodoroTimer.formatRemaining$default(this.pomodoroTimer, 0L, 1, null);
            case "charging": {

                SystemStatus.BatteryStatus bat = this.readBattery();

                // While plugged in, shows watts when known and otherwise the percent; 7.8 W is
                // truncated to "⚡ 7W". listOfNotNull drops a missing time-to-full, so the
                // separator only appears when both parts exist.
                if (bat.isCharging()) {
                    Float watts = bat.getWatts();
                    String power = watts != null ? (int) watts.floatValue() + "W" : "" + bat.getPercent() + '%';
                    String duration = this.formatDuration(this.readChargeTime());
                    return ListUtils.joinToString$default(ListUtils.listOfNotNull(new String[]{"⚡ " + power, duration != null ? this.getString(StringRes.time_to_full, duration) : null}), " · ", null, null, 0, null, null, 62, null);
                } else {
                    return this.formatBattery(bat);
                }
            }
            case "calendar":
                if (this.nextEventTitle != null) {
                    // Shows the event's start time in the locale's hour-minute pattern, followed
                    // by its title.
                    String pattern = bestDateTimePattern(DateFormat.is24HourFormat(this.context) ? "Hm" : "hm");

                    return new SimpleDateFormat(pattern, this.getLocale()).format(new Date(this.nextEventBegin)) + " " + this.nextEventTitle;
                } else {
                    return this.getString(StringRes.no_next_event);
                }
            case "battery_temp": {

                SystemStatus.BatteryStatus bat = this.readBattery();
                return this.highlight((int)bat.getTempC() + "°C", bat.getTempC() >= 45.0F);
            }
            case "title":
                return this.getString(StringRes.title_placeholder);
            default: return "";
        }
    }

    /**
     * Pomodoro is checked first, so a group holding both pomodoro and calendar only toggles the
     * timer. The return value tells whether the group's key was handled, and action runs only for
     * calendar.
     */
    public final boolean handleTrigger(io.github.caldalin.nextep.config.TitleGroup group, Action action) {
        if (Equality.areEqual("pomodoro", group.getBig()) || Equality.areEqual("pomodoro", group.getSmall())) {
            this.pomodoroTimer.togglePause(SystemClock.elapsedRealtime());
            return true;
        } else if (!Equality.areEqual("calendar", group.getBig()) && !Equality.areEqual("calendar", group.getSmall())) {
            return false;
        } else {
            action.invoke();
            return true;
        }
    }

    /**
     * groups holds title groups; both the big and the small key of each one join a set of the
     * metrics shown right now.
     */
    public final void updateReadings(List groups) {
        ArrayList keys = new ArrayList();
        Iterator iterator = groups.iterator();
        while (iterator.hasNext()) {
            io.github.caldalin.nextep.config.TitleGroup group = (io.github.caldalin.nextep.config.TitleGroup) iterator.next();
            ListUtils.addAll(keys, CollectionUtils2.listOf(new String[]{group.getBig(), group.getSmall()}));
        }
        Set metrics = ListUtils.toSet(keys);
        long now = SystemClock.elapsedRealtime();
        // Runs on every call, outside the 2-second throttle, so phase changes and their vibration
        // are not delayed by polling.
        if (this.pomodoroTimer.advancePhase(now)) {
            this.vibrate();
        }

        // Readings are refreshed at most every 2000 ms however often this method is called.
        if (now - this.lastPollTime >= 2000L) {
            this.lastPollTime = now;

            // The loop only asks whether cpu or overview is present; the break makes sure the
            // read, which moves the CPU sample forward, happens once per poll.
            for (String key : (Set<String>) metrics) {
                if (Equality.areEqual(key, "cpu") || Equality.areEqual(key, "overview")) {
                    this.cpuPercent = this.readCpuPercent();
                    break;
                }
            }

            if (metrics.contains("cpu_freq")) {
                this.cpuFreq = this.readCpuFreq();
            }

            // The overview key also triggers the CPU temperature read.
            for (String key : (Set<String>) metrics) {
                if (Equality.areEqual(key, "cpu_temp") || Equality.areEqual(key, "overview")) {
                    this.cpuTempC = this.readCpuTemp();
                    break;
                }
            }

            for (String key : (Set<String>) metrics) {
                if (Equality.areEqual(key, "memory") || Equality.areEqual(key, "overview")) {
                    this.memoryPercent = this.readMemoryPercent();
                    break;
                }
            }

            // Traffic is sampled only while a network metric is shown; after a gap, the next rate
            // is averaged over the whole gap.
            if (metrics.contains("network")) {
                this.updateTraffic(now);
            }

            // Log the first set of readings once
            if (!this.networkReported && !metrics.isEmpty()) {
                for (String key : (Set<String>) metrics) {
                    if (metricKeys.contains(key)) {
                        this.networkReported = true;
                        Logger.instance.info("title_readings", "cpu=" + this.cpuPercent + " freq=" + this.cpuFreq + " temp=" + this.cpuTempC + " memory=" + this.memoryPercent);
                        break;
                    }
                }
            }
        }

        // lastCalendarPoll is set before the thread starts, so the next fetch waits 60 s even if
        // this one fails.
        if (metrics.contains("calendar") && now - this.lastCalendarPoll >= 60000L) {
            this.lastCalendarPoll = now;
            (new Thread((Runnable)(new Runnable() {
                public final void run() {
                    SystemStatus.this.fetchNextEvent();
                }
            }), "NeXtep-NextEvent")).start();
        }
    }

    /**
     * Holds no state; the Token constructor only delegates to the no-argument one.
     */
    public static final class Companion {

        public Companion() {

        }

        public Companion(Token marker) {
            this();
        }
    }

    /**
     * Immutable battery reading: percent in 0..100, tempC in Celsius, charging meaning plugged in,
     * watts null when unknown or under 0.5 W.
     */
    public static final class BatteryStatus {
        public final int percent;

        public final float tempC;

        public final boolean charging;

        public final Float watts;

        public BatteryStatus(int percent, float tempC, boolean charging, Float watts) {
            this.percent = percent;
            this.tempC = tempC;
            this.charging = charging;
            this.watts = watts;
        }

        public final float getTempC() {
            return this.tempC;
        }

        public final int getPercent() {
            return this.percent;
        }

        /**
         * Float.compare treats NaN as equal to itself and 0.0 as differing from -0.0, which
         * matches Float.hashCode in hashCode.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof BatteryStatus)) {
                return false;
            } else {
                BatteryStatus that = (BatteryStatus) other;
                if (this.percent != that.percent) {
                    return false;
                } else if (Float.compare(this.tempC, that.tempC) != 0) {
                    return false;
                } else if (this.charging != that.charging) {
                    return false;
                } else {
                    return Equality.areEqual(this.watts, that.watts);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = Integer.hashCode(this.percent);
            result = result * 31 + Float.hashCode(this.tempC);
            result = result * 31 + Boolean.hashCode(this.charging);
            return result * 31 + (this.watts == null ? 0 : this.watts.hashCode());
        }

        @Override
        public String toString() {
            return "Battery(percent=" + this.percent + ", tempC=" + this.tempC + ", charging=" + this.charging + ", watts=" + this.watts + ")";
        }

        public final boolean isCharging() {
            return this.charging;
        }

        public final Float getWatts() {
            return this.watts;
        }
    }

    /**
     * Resolved again on every call, so a locale change shows up in the next render.
     */
    public final Locale getLocale() {
        return LocaleHelper.INSTANCE.resolveLocale(this.context);
    }

    public final String getString(int resId, Object... args) {
        return LocaleHelper.INSTANCE.getStringSafe(this.context, resId, Arrays.copyOf(args, args.length));
    }

    /**
     * Set.add returns false for a name already present, so each metric name is warned once per
     * instance and the details of later failures are dropped.
     */
    public final void reportUnsupported(String metric, String detail) {

        if (this.unsupportedReports.add(metric)) {
            Logger.warn$default(Logger.instance, "title_readings", metric + " unsupported on this ROM: " + detail, null, 4, null);
        }

    }

    /**
     * Returns a percentage only from the change between two samples, so the first successful call
     * returns the previous cached value, which starts out null.
     */
    public final Integer readCpuPercent() {
        Object hardware;
        try {
            HardwarePropertiesManager manager = this.context.getSystemService(HardwarePropertiesManager.class);
            // A missing manager wraps null as a success, which leaves the trace at hardware=none
            // before the fallback.
            hardware = Outcome.wrap(manager != null ? manager.getCpuUsages() : null);
        } catch (Throwable e) {
            hardware = Outcome.wrap(ResultUtils.wrapFailure(e));
        }

        Throwable hardwareError = Outcome.exceptionOrNull(hardware);
        String trace;
        if (hardwareError != null) {
            trace = "hardware=".concat(hardwareError.getClass().getSimpleName());
        } else {
            trace = "hardware=none";
        }

        CpuUsageInfo[] infos = (CpuUsageInfo[]) (Outcome.isFailure(hardware) ? null : hardware);
        Pair sample = null;
        // Sums active and total time over every core; a zero total counts as no reading and sends
        // the code to /proc/stat with trace hardware=zero.
        if (infos != null && infos.length != 0) {
            long total = 0L;
            for (int i = 0; i < infos.length; i++) {
                total += infos[i].getTotal();
            }
            if (total > 0L) {
                long active = 0L;
                for (int i = 0; i < infos.length; i++) {
                    active += infos[i].getActive();
                }
                sample = new Pair(active, total);
            } else {
                trace = "hardware=zero";
            }
        }

        if (sample == null) {
            // Fall back to the aggregate line of /proc/stat
            Object proc;
            try {
                // Only the first line, the aggregate "cpu" line, is read; the reader is closed on
                // both the normal and the failing path.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/stat")), Charsets.UTF_8), 8192);
                String firstLine;
                try {
                    firstLine = (String) SequenceOps.first(LineSequences.lines(reader));
                } catch (Throwable e) {
                    CloseableKt.closeFinally(reader, e);
                    throw e;
                }
                CloseableKt.closeFinally(reader, null);
                String statLine = StringsKt.trim(firstLine).toString();
                // Drops the "cpu" label and parses the remaining columns as longs; any column that
                // fails to parse sends the whole fallback into the failure branch.
                Iterable parts = ListUtils.drop(new Regex("\\s+").split(statLine, 0), 1);
                ArrayList allNumbers = new ArrayList(ListUtils.collectionSizeOrDefault(parts, 10));
                for (String part : (Iterable<String>) parts) {
                    allNumbers.add(Long.parseLong(part));
                }
                // Column 3 is idle and column 4 is iowait, which counts as 0 when absent. For "cpu
                // 100 0 50 800 50", total is 1000, idle is 850 and active is 150.
                long idle = ((Number) allNumbers.get(3)).longValue()
                        + ((Number) (4 < allNumbers.size() ? allNumbers.get(4) : Long.valueOf(0L))).longValue();
                proc = Outcome.wrap(new Pair(ListUtils.sum(allNumbers) - idle, ListUtils.sum(allNumbers)));
            } catch (Throwable e) {
                proc = Outcome.wrap(ResultUtils.wrapFailure(e));
            }

            Throwable procError = Outcome.exceptionOrNull(proc);
            if (procError != null) {
                trace = trace + " proc=" + procError.getClass().getSimpleName();
            }
            sample = (Pair) (Outcome.isFailure(proc) ? null : proc);
        }

        // Both sources failed; the trace lists why each one did.
        if (sample == null) {
            this.cpuUsageUnavailable = true;
            reportUnsupported("CPU usage", trace);
            return null;
        } else {
            this.cpuUsageUnavailable = false;
            Pair previous = this.lastCpuSample;
            this.lastCpuSample = sample;
            if (previous == null) {
                return this.cpuPercent;
            } else {
                // Example: previous (150, 1000) and now (250, 1200) give 100*100/200 = 50 percent.
                // A total that did not grow keeps the previous value, and the result is clamped to
                // 0..100.
                long dTotal = ((Number) sample.getSecond()).longValue() - ((Number) previous.getSecond()).longValue();
                if (dTotal <= 0L) {
                    return this.cpuPercent;
                } else {
                    return Integer.valueOf(MathUtils.coerceIn((int) ((((Number) sample.getFirst()).longValue() - ((Number) previous.getFirst()).longValue()) * 100L / dTotal), 0, 100));
                }
            }
        }
    }

    /**
     * Takes the highest scaling_cur_freq across the cpuN directories, in kHz, and divides by
     * 1,000,000: 2,400,000 kHz becomes 2.4 GHz. Unreadable cores are skipped, and no readable core
     * gives null with trace "no scaling_cur_freq".
     */
    public final Float readCpuFreq() {
        Object result;
        try {
            File[] cpus = new File("/sys/devices/system/cpu").listFiles(SystemStatus::isCpuDir);
            if (cpus == null) {
                // listFiles returns null when the directory can't be listed; an empty array turns
                // that into "no readings".
                cpus = new File[0];
            }
            Collection freqs = new ArrayList();
            for (int i = 0; i < cpus.length; i++) {
                File cpu = cpus[i];
                Object read;
                try {
                    read = Outcome.wrap(Long.parseLong(StringsKt.trim(FileText.readText$default(new File(cpu, "cpufreq/scaling_cur_freq"), null, 1, null)).toString()));
                } catch (Throwable e) {
                    read = Outcome.wrap(ResultUtils.wrapFailure(e));
                }
                if (Outcome.isFailure(read)) {
                    read = null;
                }
                Long khz = (Long) read;
                if (khz != null) {
                    freqs.add(khz);
                }
            }
            Number maxKhz = (Long) ListUtils.maxOrNull(freqs);
            result = Outcome.wrap(maxKhz != null ? Float.valueOf(maxKhz.longValue() / 1000000.0F) : null);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }

        Throwable error = Outcome.exceptionOrNull(result);
        String trace = error != null ? error.getClass().getSimpleName() : "no scaling_cur_freq";
        Float ghz = (Float) (!Outcome.isFailure(result) ? result : null);
        // The flag is written on every call, so a later success clears an earlier unavailable
        // state.
        this.cpuFreqUnavailable = ghz == null;
        if (ghz == null) {
            reportUnsupported("CPU frequency", trace);
        }
        return ghz;
    }

    /**
     * Averages the hardware manager's temperatures first, keeping only values strictly between
     * -100 and 200. With no manager or no valid values it averages the CPU thermal zones instead.
     */
    public final Float readCpuTemp() {
        Object hardware;
        try {
            HardwarePropertiesManager manager = this.context.getSystemService(HardwarePropertiesManager.class);
            float[] temps;
            Float average;
            if (manager != null && (temps = manager.getDeviceTemperatures(0, 0)) != null) {
                Collection valid = new ArrayList();
                for (float it : temps) {
                    if (it > -100.0F && it < 200.0F) {
                        valid.add(it);
                    }
                }
                average = ListUtils.averageOrNull(valid);
            } else {
                average = null;
            }
            hardware = Outcome.wrap(average);
        } catch (Throwable e) {
            hardware = Outcome.wrap(ResultUtils.wrapFailure(e));
        }

        Throwable hardwareError = Outcome.exceptionOrNull(hardware);
        String trace;
        if (hardwareError != null) {
            trace = "hardware=".concat(hardwareError.getClass().getSimpleName());
        } else {
            trace = "hardware=none";
        }

        Float temp = (Float) (Outcome.isFailure(hardware) ? null : hardware);
        if (temp == null) {
            Object thermal;
            try {
                // Only zones whose type text contains "cpu", ignoring case, are read; other zones
                // are left out of the average.
                File[] zones = new File("/sys/class/thermal").listFiles(SystemStatus::isThermalZone);
                if (zones == null) {
                    zones = new File[0];
                }
                Collection readings = new ArrayList();
                for (int i = 0; i < zones.length; i++) {
                    File zone = zones[i];
                    Object typeRead;
                    try {
                        typeRead = Outcome.wrap(FileText.readText$default(new File(zone, "type"), null, 1, null));
                    } catch (Throwable e) {
                        typeRead = Outcome.wrap(ResultUtils.wrapFailure(e));
                    }
                    if (Outcome.isFailure(typeRead)) {
                        typeRead = null;
                    }
                    String name = (String) typeRead;
                    Number deg;
                    if (name != null && StringsKt.contains(name, "cpu", true)) {
                        Object tempRead;
                        try {
                            tempRead = Outcome.wrap(Float.parseFloat(StringsKt.trim(FileText.readText$default(new File(zone, "temp"), null, 1, null)).toString()));
                        } catch (Throwable e) {
                            tempRead = Outcome.wrap(ResultUtils.wrapFailure(e));
                        }
                        if (Outcome.isFailure(tempRead)) {
                            tempRead = null;
                        }
                        Number raw = (Float) tempRead;
                        if (raw != null) {
                            // Values above 1000 are in millidegrees
                            float value = raw.floatValue();
                            // Example: 45000 becomes 45.0, while 45 stays 45.0. Exactly 1000 is
                            // not divided and is then rejected by the range check.
                            if (value > 1000.0F) {
                                value /= 1000.0F;
                            }
                            deg = value;
                            float check = deg.floatValue();
                            // Keeps only readings strictly between 0 and 200 degrees.
                            if (!(check > 0.0F) || !(check < 200.0F)) {
                                deg = null;
                            }
                        } else {
                            deg = null;
                        }
                    } else {
                        deg = null;
                    }
                    if (deg != null) {
                        readings.add(deg);
                    }
                }
                // With no usable zone the average is null, which marks the temperature
                // unavailable.
                thermal = Outcome.wrap(ListUtils.averageOrNull(readings));
            } catch (Throwable e) {
                thermal = Outcome.wrap(ResultUtils.wrapFailure(e));
            }

            Throwable thermalError = Outcome.exceptionOrNull(thermal);
            if (thermalError != null) {
                String simpleName = thermalError.getClass().getSimpleName();
                trace = trace + " thermal=" + simpleName;
            }

            temp = (Float) (!Outcome.isFailure(thermal) ? thermal : null);
        }

        this.cpuTempUnavailable = temp == null;
        if (temp == null) {
            reportUnsupported("CPU temperature", trace);
        }

        return temp;
    }

    /**
     * registerReceiver with a null receiver returns the last sticky battery broadcast without
     * registering anything; a null intent leaves every field at its default.
     */
    public final SystemStatus.BatteryStatus readBattery() {
        IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent sticky = this.context.registerReceiver(null, filter);

        int level = sticky != null ? sticky.getIntExtra("level", -1) : -1;
        int scale;
        if (sticky != null) {
            Integer rawScale = sticky.getIntExtra("scale", 100);
            // A scale of zero or below is replaced by 100, so the later division can never divide
            // by zero.
            if (rawScale.intValue() <= 0) {
                rawScale = null;
            }
            scale = rawScale != null ? rawScale : 100;
        } else {
            scale = 100;
        }
        // Charging here means only that a power source is plugged in.
        boolean chargingByPlug = (sticky != null ? sticky.getIntExtra("plugged", 0) : 0) != 0;
        // Voltage arrives in millivolts: 4200 becomes 4.2 V.
        float voltageV = (sticky != null ? sticky.getIntExtra("voltage", 0) : 0) / 1000.0F;
        BatteryManager manager = this.context.getSystemService(BatteryManager.class);

        Integer currentRaw;
        if (manager != null) {
            // Property 2 is read; Integer.MIN_VALUE or 0 count as no reading.
            currentRaw = manager.getIntProperty(2);
            int value = currentRaw.intValue();
            if (value == Integer.MIN_VALUE || value == 0) {
                currentRaw = null;
            }
        } else {
            currentRaw = null;
        }

        // Small readings are milliamps, larger ones microamps
        Float currentA;
        if (currentRaw != null) {
            // The absolute value drops the sign of the current. Example: 1500 becomes 1.5 A, and
            // 1500000 also becomes 1.5 A.
            int abs = Math.abs(currentRaw.intValue());
            float divisor = abs < 20000 ? 1000.0F : 1000000.0F;
            currentA = abs / divisor;
        } else {
            currentA = null;
        }

        // Example: level 45 at scale 50 gives 90. A missing level (-1) gives -1 and is clamped to
        // 0.
        int percent = MathUtils.coerceIn(level * 100 / scale, 0, 100);
        // Temperature arrives in tenths of a degree: 315 becomes 31.5°C.
        float tempC = (sticky != null ? sticky.getIntExtra("temperature", 0) : 0) / 10.0F;

        Float watts = null;
        // Example: 1.5 A times 4.2 V gives 6.3 W. Results under 0.5 W, or a voltage of 0, leave
        // watts null.
        if (currentA != null && voltageV > 0.0F) {
            float instantW = currentA.floatValue() * voltageV;
            if (instantW >= 0.5F) {
                watts = instantW;
            }
        }

        return new SystemStatus.BatteryStatus(percent, tempC, chargingByPlug, watts);
    }


    /**
     * Only a positive estimate is returned; zero or a negative value such as -1 means no estimate,
     * and so does a missing manager.
     */
    public final Long readChargeTime() {
        BatteryManager manager = this.context.getSystemService(BatteryManager.class);
        if (manager != null) {
            Long time = manager.computeChargeTimeRemaining();
            if (time.longValue() > 0L) {
                return time;
            }
        }
        return null;
    }

    /**
     * Any exception, a missing manager or prediction, or a non-positive duration all return null.
     */
    public final Long readDischargePrediction() {
        Object result;
        try {
            PowerManager manager = this.context.getSystemService(PowerManager.class);
            Duration prediction;
            Long millis;
            if (manager != null && (prediction = manager.getBatteryDischargePrediction()) != null) {
                millis = prediction.toMillis();
            } else {
                millis = null;
            }
            result = Outcome.wrap(millis);
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }

        Long millis = (Long) (Outcome.isFailure(result) ? null : result);
        return millis != null && millis.longValue() > 0L ? millis : null;
    }

    /**
     * Used memory is total minus available: 8000 total and 2000 available give 75. A non-positive
     * total gives null with trace "no ActivityManager".
     */
    public final Integer readMemoryPercent() {
        Object result;
        try {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // A null service throws inside the try, so the failure is recorded in the trace by its
            // exception class name.
            this.context.getSystemService(ActivityManager.class).getMemoryInfo(info);
            long totalMem = info.totalMem;
            result = Outcome.wrap(totalMem <= 0L ? null
                    : Integer.valueOf((int) ((totalMem - info.availMem) * 100L / totalMem)));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }

        Throwable error = Outcome.exceptionOrNull(result);
        String trace = error != null ? error.getClass().getSimpleName() : "no ActivityManager";

        Integer percent = (Integer) (!Outcome.isFailure(result) ? result : null);

        this.memoryUnavailable = percent == null;
        if (percent == null) {
            reportUnsupported("Memory usage", trace);
        }

        return percent;
    }

    /**
     * Runs on the worker thread started by updateReadings. A failure or a missing bundle clears
     * the title, so render shows the no-event text; begin is epoch milliseconds and is used as a
     * Date.
     */
    public final void fetchNextEvent() {
        Object result;
        try {
            result = Outcome.wrap(this.context.getContentResolver()
                    .call(Uri.parse("content://io.github.sampledev.panes.workspace.config"), "next_event", null, null));
        } catch (Throwable e) {
            result = Outcome.wrap(ResultUtils.wrapFailure(e));
        }

        Throwable throwable = Outcome.exceptionOrNull(result);
        if (throwable != null) {
            Logger.instance.warn("title_readings", "Next event unavailable", throwable);
        }

        Bundle bundle = (Bundle) (Outcome.isFailure(result) ? null : result);
        this.nextEventTitle = bundle != null ? bundle.getString("title") : null;
        this.nextEventBegin = bundle != null ? bundle.getLong("begin") : 0L;
    }

    /**
     * Example: rx grew by 500000 bytes over 2000 ms, so dt is 2.0 and rxSpeed is 250000 B/s. A
     * shrinking counter counts as 0, and a non-positive dt keeps the old speeds.
     */
    public final void updateTraffic(long now) {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();

        HoldSnapshot previous = this.trafficSnapshot;
        if (previous != null) {
            long lastTime = ((Number) previous.component1()).longValue();
            long lastRx = ((Number) previous.component2()).longValue();
            long lastTx = ((Number) previous.component3()).longValue();
            float dt = (now - lastTime) / 1000.0F;
            if (dt > 0.0F) {
                this.rxSpeed = (long)(MathUtils.coerceAtLeast(rx - lastRx, 0L) / dt);
                this.txSpeed = (long)(MathUtils.coerceAtLeast(tx - lastTx, 0L) / dt);
            }
        }

        // The snapshot is replaced every call, so the first call only primes it and the speeds
        // stay 0.
        this.trafficSnapshot = new HoldSnapshot(now, rx, tx);
    }

    /**
     * Uses decimal units: 1500000 prints as 1.5MB/s, while 2500 prints as 2KB/s because the
     * integer division truncates.
     */
    public final String formatRate(long bytesPerSecond) {
        if (bytesPerSecond >= 1000000L) {
            return String.format(Locale.US, "%.1fMB/s", Float.valueOf(bytesPerSecond / 1000000.0F));
        }
        if (bytesPerSecond >= 1000L) {
            return bytesPerSecond / 1000L + "KB/s";
        }
        return bytesPerSecond + "B/s";
    }

    /**
     * Picks time-to-full while plugged in and the discharge prediction otherwise; a missing
     * duration leaves only the percent, such as "80%".
     */
    public final String formatBattery(SystemStatus.BatteryStatus battery) {
        String pct = battery.getPercent() + "%";
        String duration = this.formatDuration(battery.isCharging() ? this.readChargeTime() : this.readDischargePrediction());
        return ListUtils.joinToString$default(ListUtils.listOfNotNull(new String[]{pct, duration != null ? this.getString(battery.isCharging() ? StringRes.time_to_full : StringRes.time_to_empty, duration) : null}), " · ", null, null, 0, null, null, 62, null);
    }

    /**
     * Seconds are truncated, and anything under one minute gives null. Example: 5400000 ms is 90
     * minutes, shown as 1 hour and 30 minutes, while 2700000 ms shows as 45 minutes.
     */
    public final String formatDuration(Long millis) {
        if (millis != null) {
            long minutes = millis / 60000L;
            if (minutes <= 0L) {
                return null;
            }
            MeasureFormat mf = MeasureFormat.getInstance(this.getLocale(), MeasureFormat.FormatWidth.SHORT);
            long hours = minutes / 60L;
            if (hours == 0L) {
                return mf.format(new Measure(Long.valueOf(minutes), MeasureUnit.MINUTE));
            }
            return mf.formatMeasures(new Measure(Long.valueOf(hours), MeasureUnit.HOUR),
                    new Measure(Long.valueOf(minutes % 60L), MeasureUnit.MINUTE));
        }
        return null;
    }

    public final String formatTime(String skeleton) {
        String pattern = bestDateTimePattern(skeleton);
        // Formats the current moment each time, so render shows the time of the call itself.
        return new SimpleDateFormat(pattern, this.getLocale()).format(new Date());
    }

    public final String bestDateTimePattern(String skeleton) {
        return DateFormat.getBestDateTimePattern(this.getLocale(), skeleton);
    }

    /**
     * Returns the plain String when there is no alert; otherwise it wraps the text and colours its
     * whole length with a fixed foreground colour.
     */
    public final CharSequence highlight(String text, boolean alert) {

        if (!alert) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(-1543926), 0, spannable.length(), 33);
        return spannable;
    }

    /**
     * Two 300 ms pulses with a 200 ms pause between them, and -1 means the waveform does not
     * repeat. Failures and a missing vibrator come back as an Outcome value instead of a thrown
     * exception.
     */
    public final Object vibrate() {
        try {
            VibratorManager mgr = this.context.getSystemService(VibratorManager.class);
            Vibrator v;
            UnitValue done;
            if (mgr != null && (v = mgr.getDefaultVibrator()) != null) {
                long[] pattern = new long[]{0L, 300L, 200L, 300L};
                v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                done = UnitValue.INSTANCE;
            } else {
                done = null;
            }
            return Outcome.wrap(done);
        } catch (Throwable e) {
            return Outcome.wrap(ResultUtils.wrapFailure(e));
        }
    }
}
