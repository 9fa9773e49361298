package io.github.caldalin.nextep.workspace;

import unnamed.AppearanceEntries;
import unnamed.EnumEntries;

public enum SidebarSide {
    LEFT,
    RIGHT;

    /**
     * The entry list is built once from values() when the enum initializes, so every getEntries
     * call returns the same instance.
     */
    private static final AppearanceEntries ENTRIES = EnumEntries.enumEntries(values());

    public static AppearanceEntries getEntries() {
        return ENTRIES;
    }
}
