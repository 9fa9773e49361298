package io.github.caldalin.nextep.trigger;

import unnamed.EnumList;
import unnamed.IndexedAccess;

/**
 * Identifies which NeXtep entry point received a user request.
 */
public enum TriggerSource {
    /** A user tapped the Quick Settings tile. */
    QUICK_SETTINGS_TILE,

    /** A user performed the top-right status-bar gesture. */
    TOP_RIGHT_STATUS_BAR_GESTURE,

    /** An ordered set request relayed from SystemUI. */
    SYSTEM_RECOVERY;

    /**
     * Built once from values(), so the declaration order above is the order of the entries.
     */
    private static final IndexedAccess $ENTRIES = new EnumList(values());

    public static IndexedAccess getEntries() {
        return $ENTRIES;
    }
}
