/*
 * Forwards maximum horizontal and vertical scroll values for an AccessibilityRecord through the
 * nested Api class, which calls the platform getters and setters directly.
 */
package unnamed;

import android.view.accessibility.AccessibilityRecord;

public abstract class AccessibilityRecordHelper {
    public static void setMaxScrollYCompat(AccessibilityRecord record, int maxScrollY) {
        Api.setMaxScrollY(record, maxScrollY);
    }

    public static void setMaxScrollXCompat(AccessibilityRecord record, int maxScrollX) {
        Api.setMaxScrollX(record, maxScrollX);
    }

    /**
     * Holds the direct AccessibilityRecord calls; the outer methods use only the two setters, and
     * the getters are not reached from the outer class.
     */
    public abstract static class Api {
        public static int getMaxScrollX(AccessibilityRecord record) {
            return record.getMaxScrollX();
        }

        public static void setMaxScrollX(AccessibilityRecord record, int i) {
            record.setMaxScrollX(i);
        }

        public static int getMaxScrollY(AccessibilityRecord record) {
            return record.getMaxScrollY();
        }

        public static void setMaxScrollY(AccessibilityRecord record, int i) {
            record.setMaxScrollY(i);
        }
    }
}
