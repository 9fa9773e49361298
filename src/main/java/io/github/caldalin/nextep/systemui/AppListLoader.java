/*
 * Turns the launch targets reported by LaunchTargets into AppEntry values, and can reorder those
 * values by a list of keys. loadEntries queries the loader built in the constructor and maps each
 * target to one entry. EntryOrdering.orderByKeys then indexes entries by key and walks a
 * caller-supplied key list to pick and order them. The two steps share no state, so ordering works
 * on any entry list, not only one produced by loadEntries.
 */
package io.github.caldalin.nextep.systemui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.CollectionSizes;
import unnamed.CollectionUtils;
import unnamed.Token;
import unnamed.LaunchTargets;
import unnamed.ListUtils;
import unnamed.MathUtils;
import unnamed.ObjectUtils;

/**
 * Loads launchable apps as {@link AppEntry} items.
 */
public final class AppListLoader {
    /**
     * Shared EntryOrdering instance, built through the constructor that ignores its Token
     * argument, so passing null is harmless.
     */
    public static final EntryOrdering Companion = new EntryOrdering(null);
    public final Context context;
    public final LaunchTargets loader;

    /**
     * Uses the application context when getApplicationContext returns one and the given context
     * otherwise; the same context backs both the field and the LaunchTargets loader.
     */
    public AppListLoader(Context context) {
        Context safeContext = context.getApplicationContext();
        safeContext = safeContext != null ? safeContext : context;
        this.context = safeContext;
        this.loader = new LaunchTargets(safeContext);
    }

    /**
     * Returns the full launchable app set without applying a user arrangement.
     */
    public final List<AppEntry> loadEntries() {
        Iterable targets = LaunchTargets.query(this.loader, false, 1, (Object) null);
        // Presizes the list through collectionSizeOrDefault, with 10 as the default when the
        // targets give no size.
        ArrayList<AppEntry> entries = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(targets, 10));
        for (LaunchTargets.Target target : (Iterable<LaunchTargets.Target>) targets) {
            // Each target becomes exactly one entry in query order, so any duplicates in the query
            // result stay duplicates here.
            entries.add(new AppEntry(target.key(), target.label(), target.icon(), target.intent()));
        }
        return entries;
    }

    /**
     * Value type for one launchable app; equals and hashCode cover all four fields.
     */
    public static final class AppEntry {
        public final String key;
        public final CharSequence label;
        public final Drawable icon;
        public final Intent launchIntent;

        public AppEntry(String key, CharSequence label, Drawable icon, Intent launchIntent) {
            this.key = key;
            this.label = label;
            this.icon = icon;
            this.launchIntent = launchIntent;
        }

        public final String getKey() {
            return this.key;
        }

        public final CharSequence getLabel() {
            return this.label;
        }

        public final Drawable getIcon() {
            return this.icon;
        }

        public final Intent getLaunchIntent() {
            return this.launchIntent;
        }

        @Override
        public int hashCode() {
            // Requires all four fields to be non-null, since each is dereferenced; they are
            // combined with the multiply-by-31 chain in declaration order.
            int result = this.key.hashCode();
            return (((((result * 31) + this.label.hashCode()) * 31) + this.icon.hashCode()) * 31) + this.launchIntent.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof AppEntry)) {
                return false;
            }
            AppEntry that = (AppEntry) object;
            return ObjectUtils.equal(key, that.key) && ObjectUtils.equal(label, that.label) && ObjectUtils.equal(icon, that.icon) && ObjectUtils.equal(launchIntent, that.launchIntent);
        }

        // Bits of mask select which values are taken from the original entry.
        public static AppEntry copy$default(AppEntry entry, String key, CharSequence label, Drawable icon, Intent launchIntent, int mask, Object marker) {
            // Example: mask 6 sets bits 2 and 4, so label and icon come from the entry while key
            // and launchIntent come from the arguments; marker is never read.
            return entry.copy((mask & 1) != 0 ? entry.key : key, (mask & 2) != 0 ? entry.label : label,
                    (mask & 4) != 0 ? entry.icon : icon, (mask & 8) != 0 ? entry.launchIntent : launchIntent);
        }

        public final AppEntry copy(String key, CharSequence label, Drawable icon, Intent launchIntent) {
            return new AppEntry(key, label, icon, launchIntent);
        }

        @Override
        public String toString() {
            return "AppEntry(key=" + key + ", label=" + label + ", icon=" + icon + ", launchIntent=" + launchIntent + ")";
        }

    }

    /**
     * Stateless helper that selects and orders entries; reached through the shared Companion
     * instance.
     */
    public static final class EntryOrdering {
        public EntryOrdering() {
        }

        public EntryOrdering(Token marker) {
            this();
        }

        /**
         * Returns the entries whose keys appear in {@code order}, in that order.
         */
        public final List<AppEntry> orderByKeys(List<AppEntry> entries, List<String> order) {
            // Capacity is mapCapacity of the entry count, raised to at least 16. Because put
            // replaces earlier values, the later entry wins when two entries share a key.
            Map<String, AppEntry> entriesByKey = new LinkedHashMap<>(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.collectionSizeOrDefault(entries, 10)), 16));
            for (AppEntry entry : entries) {
                entriesByKey.put(entry.getKey(), entry);
            }
            Iterable keys = ListUtils.asIterable(order);
            ArrayList<AppEntry> ordered = new ArrayList<>();
            // Keys with no matching entry are skipped, entries whose key is not listed are
            // dropped, and a key listed twice yields the same entry twice. Example: entries a, b,
            // c with order c, x, a gives c, a.
            for (String key : (Iterable<String>) keys) {
                AppEntry entry = entriesByKey.get(key);
                if (entry != null) {
                    ordered.add(entry);
                }
            }
            return ordered;
        }
    }

}
