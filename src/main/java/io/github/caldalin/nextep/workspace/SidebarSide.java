/*
 * Lists the two sidebar sides and exposes them through one shared indexed list built from the enum
 * values.
 */
package io.github.caldalin.nextep.workspace;

import unnamed.EnumList;
import unnamed.IndexedAccess;

public enum SidebarSide {
    LEFT,
    RIGHT;

    private static final IndexedAccess ENTRIES = new EnumList(values());

    public static IndexedAccess getEntries() {
        return ENTRIES;
    }
}
