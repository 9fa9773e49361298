package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SlotKeyBuilder {

    // False when excluded, true when included; otherwise, when the gap is checked,
    // true only if the current value is at most one above the previous one.
    public static final boolean isWithinLimit(boolean excluded, boolean included, boolean checkGap, Integer previousValue, int current, Callback previousOf) {
        boolean withinLimit = false;
        if (excluded) {
            return false;
        }
        if (included) {
            withinLimit = true;
        } else if (checkGap) {
            int previous;
            if (previousValue != null) {
                previous = previousValue.intValue();
            } else {
                Number number = current;
                previousOf.invoke(number);
                previous = number.intValue();
            }
            // Equal, lower or one-above values pass; a jump of two or more, such as 5 after 3,
            // fails.
            if (current - previous <= 1) {
                withinLimit = true;
            }
        }
        return withinLimit;
    }

    // Joins the escaped apps, the tab, the streak, the counter and the version codes with "|".
    public static final String buildKey(List<String> apps, String tab, int beforeCheckdayStreak, Integer currentCounters, List<String> versionCodes) {
        Collection escaped = new ArrayList(CollectionSizes.collectionSizeOrDefault(apps, 10));
        for (String id : apps) {
            escaped.add(Unlock.companion.hash(id));
        }
        // Empty apps and a null tab or counter each become "-", keeping field positions fixed; no
        // apps, null tab, streak 3, null counter and codes [a] give "-|-|3|-|a".
        return ListUtils.joinToString$default(ListUtils.plus(ListUtils.plus(escaped.isEmpty() ? AspectTable.singletonList("-") : escaped, CollectionUtils2.listOf(tab != null ? tab : "-", String.valueOf(beforeCheckdayStreak), String.valueOf(currentCounters != null ? currentCounters.toString() : "-"))), versionCodes), "|", null, null, 0, null, null, 62, null);
    }
}
