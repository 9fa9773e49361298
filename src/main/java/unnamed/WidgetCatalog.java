/*
 * Holds a fixed catalog of widget keys in four labelled groups, and checks or converts keys
 * against it. The valid-key set is built once at class load by flattening every group's keys, so
 * normalizeKey accepts exactly what the groups list, while toWidgetType maps a key to a StringRes
 * constant.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class WidgetCatalog {
    public static final WidgetCatalog INSTANCE = new WidgetCatalog();
    /**
     * Each pair joins a StringRes group label with its keys; the four groups hold 15 keys in
     * total.
     */
    public static final List groups = CollectionUtils2.listOf(new Pair[]{BitmapPairFactory.pairOf(StringRes.TEXT_GROUP, CollectionUtils2.listOf(new String[]{"title", "text"})), BitmapPairFactory.pairOf(StringRes.TIME_GROUP, CollectionUtils2.listOf(new String[]{"time", "date", "pomodoro", "calendar"})), BitmapPairFactory.pairOf(StringRes.SYSTEM_GROUP, CollectionUtils2.listOf(new String[]{"cpu", "cpu_freq", "cpu_temp", "memory", "battery_temp", "overview"})), BitmapPairFactory.pairOf(StringRes.POWER_GROUP, CollectionUtils2.listOf(new String[]{"battery", "charging", "network"}))});
    /**
     * Filled by the static block below, which works because static initializers run in source
     * order, so groups is already set when the block reads it.
     */
    public static final Set keys;

    public final List getGroups() {
        return groups;
    }

    // Every key of every group, plus "none".
    static {
        ArrayList list = new ArrayList<>();

        for (Object element : groups) {
            Pair group = (Pair) element;
            CollectionHelpers.addAll(list, (Iterable) group.getSecond());
        }

        keys = SetUtils.withValue(ListUtils.toList(list), "none");
    }

    // Returns the key if it is known, otherwise the fallback.
    public final String normalizeKey(String key, String fallback) {
        // Example: with fallback "none", "cpu" comes back unchanged, while "gpu" or null returns
        // "none"; the fallback itself is never checked against keys.
        if (key != null) {
            String k = key;
            if (!keys.contains(k)) {
                k = null;
            }

            if (k != null) {
                return k;
            }
        }

        return fallback;
    }

    public final int toWidgetType(String key) {
        // A null key throws NullPointerException from the string switch; "none" and any key
        // outside the cases reach the default and return NONE.
        switch (key) {
            case "battery":
                return StringRes.BATTERY;
            case "pomodoro":
                return StringRes.POMODORO;
            case "calendar":
                return StringRes.CALENDAR;
            case "cpu":
                return StringRes.CPU;
            case "date":
                return StringRes.DATE;
            case "text":
                return StringRes.TEXT;
            case "time":
                return StringRes.TIME;
            case "title":
                return StringRes.TITLE;
            case "charging":
                return StringRes.CHARGING;
            case "overview":
                return StringRes.OVERVIEW;
            case "cpu_freq":
                return StringRes.CPU_FREQ;
            case "battery_temp":
                return StringRes.BATTERY_TEMP;
            case "cpu_temp":
                return StringRes.CPU_TEMP;
            case "memory":
                return StringRes.MEMORY;
            case "network":
                return StringRes.NETWORK;
            default:
                break;
        }

        return StringRes.NONE;
    }
}
