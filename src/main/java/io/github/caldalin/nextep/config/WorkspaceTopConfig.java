/*
 * Holds one snapshot of top-level workspace settings: titles, text styling, gesture triggers,
 * panel contents, locale and diagnostics flags, all in final fields set once at construction.
 * Callers either pass every value to the primary constructor, or use the mask constructor, which
 * swaps chosen arguments for built-in defaults and then delegates to the primary one. equals,
 * hashCode and toString each walk all 27 fields in declaration order, so any field added or
 * reordered must be changed in all three and in both constructors. The getters return the stored
 * values and references directly.
 */
package io.github.caldalin.nextep.config;

import java.util.List;
import java.util.Set;

import unnamed.CollectionUtils2;
import unnamed.ConfigRepository;
import unnamed.Token;
import unnamed.Util;
import unnamed.SetFactory;

/**
 * Instances are value-like: two configs with equal field contents are equal and hash alike.
 * Collection fields are stored by reference, so if a caller later mutates a list or set it passed
 * in, this config's equality and hash change with it.
 */
public final class WorkspaceTopConfig {
    public final String title;
    public final String contentMode;
    public final boolean showSeconds;
    /**
     * Default is 50 under the mask constructor; neither constructor checks the range, so any int
     * is kept as given.
     */
    public final int frostStrength;
    public final boolean manualAppOrder;
    /**
     * Raw List with no element type fixed in this class; the mask constructor's default is an
     * empty list from CollectionUtils2.
     */
    public final List appComponents;
    public final List stripItems;
    public final List quickPanelItems;
    public final boolean showStripSettingsButton;
    public final boolean textScroll;
    public final String textFontFamily;
    /**
     * Default is 16 under the mask constructor; no bounds are enforced here.
     */
    public final int textSizeSp;
    public final boolean textBold;
    public final boolean statusBarGestureEnabled;
    /**
     * Default under the mask constructor is a two-element list, "bottom_left" then "bottom_right",
     * so order matters when it is compared with another list.
     */
    public final List triggerGestures;
    public final boolean slotBackgroundSwipeEnabled;
    public final String landscapeVideo;
    public final boolean autoMinimizeMainOnTopAppSwitch;
    public final boolean exitOnLock;
    public final List titleGroups;
    public final boolean titleDefaultHidden;
    /**
     * Unlike most boolean flags here, this one defaults to true, as do showStripSettingsButton,
     * statusBarGestureEnabled, slotBackgroundSwipeEnabled and autoMinimizeMainOnTopAppSwitch.
     */
    public final boolean appAnimationsOff;
    public final boolean navigationButtonsEnabled;
    public final boolean keyboardFollowsMainPane;
    /**
     * Default is the empty string, not null, which keeps hashCode and toString working when the
     * mask supplies it.
     */
    public final String languageTag;
    /**
     * Defaults to an empty set from SetFactory; equality with another config depends on
     * Set.equals, which compares contents regardless of iteration order.
     */
    public final Set gestureBlockedPackages;
    public final boolean touchDiagnostics;

    /**
     * Assigns every argument as is, with no validation, null checks or defensive copies; the mask
     * constructor relies on this to store the defaults it picks.
     */
    public WorkspaceTopConfig(
            String title,
            String contentMode,
            boolean showSeconds,
            int frostStrength,
            boolean manualAppOrder,
            List appComponents,
            List stripItems,
            List quickPanelItems,
            boolean showStripSettingsButton,
            boolean textScroll,
            String textFontFamily,
            int textSizeSp,
            boolean textBold,
            boolean statusBarGestureEnabled,
            List triggerGestures,
            boolean slotBackgroundSwipeEnabled,
            String landscapeVideo,
            boolean autoMinimizeMainOnTopAppSwitch,
            boolean exitOnLock,
            List titleGroups,
            boolean titleDefaultHidden,
            boolean appAnimationsOff,
            boolean navigationButtonsEnabled,
            boolean keyboardFollowsMainPane,
            String languageTag,
            Set gestureBlockedPackages,
            boolean touchDiagnostics
    ) {
        this.title = title;
        this.contentMode = contentMode;
        this.showSeconds = showSeconds;
        this.frostStrength = frostStrength;
        this.manualAppOrder = manualAppOrder;
        this.appComponents = appComponents;
        this.stripItems = stripItems;
        this.quickPanelItems = quickPanelItems;
        this.showStripSettingsButton = showStripSettingsButton;
        this.textScroll = textScroll;
        this.textFontFamily = textFontFamily;
        this.textSizeSp = textSizeSp;
        this.textBold = textBold;
        this.statusBarGestureEnabled = statusBarGestureEnabled;
        this.triggerGestures = triggerGestures;
        this.slotBackgroundSwipeEnabled = slotBackgroundSwipeEnabled;
        this.landscapeVideo = landscapeVideo;
        this.autoMinimizeMainOnTopAppSwitch = autoMinimizeMainOnTopAppSwitch;
        this.exitOnLock = exitOnLock;
        this.titleGroups = titleGroups;
        this.titleDefaultHidden = titleDefaultHidden;
        this.appAnimationsOff = appAnimationsOff;
        this.navigationButtonsEnabled = navigationButtonsEnabled;
        this.keyboardFollowsMainPane = keyboardFollowsMainPane;
        this.languageTag = languageTag;
        this.gestureBlockedPackages = gestureBlockedPackages;
        this.touchDiagnostics = touchDiagnostics;
    }

    /** 按位掩码选择默认值的构造器：掩码中置位的参数改用默认值。 */
    public WorkspaceTopConfig(
            String title,
            String contentMode,
            boolean showSeconds,
            int frostStrength,
            boolean manualAppOrder,
            List appComponents,
            List stripItems,
            List quickPanelItems,
            boolean showStripSettingsButton,
            boolean textScroll,
            String textFontFamily,
            int textSizeSp,
            boolean textBold,
            boolean statusBarGestureEnabled,
            List triggerGestures,
            boolean slotBackgroundSwipeEnabled,
            String landscapeVideo,
            boolean autoMinimizeMainOnTopAppSwitch,
            boolean exitOnLock,
            List titleGroups,
            boolean titleDefaultHidden,
            boolean appAnimationsOff,
            boolean navigationButtonsEnabled,
            boolean keyboardFollowsMainPane,
            String languageTag,
            Set gestureBlockedPackages,
            boolean touchDiagnostics,
            int mask,
            Token marker
    ) {
        // Bit n of mask (counting from bit 0) selects a default for the n-th parameter, from title
        // at bit 0 to touchDiagnostics at bit 26, and a masked argument is ignored entirely.
        // Example: mask 0x808 sets bits 3 and 11, giving frostStrength 50 and textSizeSp 16 while
        // the other 25 values come from the arguments. Mask 0x7FFFFFF gives all defaults, and bits
        // above 0x4000000 change nothing. The languageTag test reads == 0 and picks the argument,
        // which is the same rule written the other way round. Defaults for quickPanelItems and
        // titleGroups are obtained from ConfigRepository.INSTANCE and TitleGroup.Companion on each
        // call.
        this(
                (mask & 1) != 0 ? "" : title,
                (mask & 2) != 0 ? "icon" : contentMode,
                (mask & 4) != 0 ? false : showSeconds,
                (mask & 8) != 0 ? 50 : frostStrength,
                (mask & 0x10) != 0 ? false : manualAppOrder,
                (mask & 0x20) != 0 ? CollectionUtils2.emptyList() : appComponents,
                (mask & 0x40) != 0 ? CollectionUtils2.emptyList() : stripItems,
                (mask & 0x80) != 0 ? ConfigRepository.INSTANCE.defaultQuickPanelItems() : quickPanelItems,
                (mask & 0x100) != 0 ? true : showStripSettingsButton,
                (mask & 0x200) != 0 ? false : textScroll,
                (mask & 0x400) != 0 ? "default" : textFontFamily,
                (mask & 0x800) != 0 ? 16 : textSizeSp,
                (mask & 0x1000) != 0 ? false : textBold,
                (mask & 0x2000) != 0 ? true : statusBarGestureEnabled,
                (mask & 0x4000) != 0 ? CollectionUtils2.listOf(new String[]{"bottom_left", "bottom_right"}) : triggerGestures,
                (mask & 0x8000) != 0 ? true : slotBackgroundSwipeEnabled,
                (mask & 0x10000) != 0 ? "top" : landscapeVideo,
                (mask & 0x20000) != 0 ? true : autoMinimizeMainOnTopAppSwitch,
                (mask & 0x40000) != 0 ? false : exitOnLock,
                (mask & 0x80000) != 0 ? TitleGroup.Companion.defaultTitleGroups() : titleGroups,
                (mask & 0x100000) != 0 ? false : titleDefaultHidden,
                (mask & 0x200000) != 0 ? true : appAnimationsOff,
                (mask & 0x400000) != 0 ? false : navigationButtonsEnabled,
                (mask & 0x800000) != 0 ? false : keyboardFollowsMainPane,
                (mask & 0x1000000) == 0 ? languageTag : "",
                (mask & 0x2000000) != 0 ? SetFactory.emptySet() : gestureBlockedPackages,
                (mask & 0x4000000) != 0 ? false : touchDiagnostics
        );
    }

    public final boolean getExitOnLock() {
        return exitOnLock;
    }

    public final boolean getSlotBackgroundSwipeEnabled() {
        return slotBackgroundSwipeEnabled;
    }

    /**
     * Returns the same List object the config holds, so whatever a caller does to it affects this
     * config, including its hashCode.
     */
    public final List getTriggerGestures() {
        return triggerGestures;
    }

    public final boolean getTouchDiagnostics() {
        return touchDiagnostics;
    }

    public final boolean getAutoMinimizeMainOnTopAppSwitch() {
        return autoMinimizeMainOnTopAppSwitch;
    }

    /**
     * Compares all 27 fields, in declaration order, and stops at the first one that differs.
     * Object fields go through Util.areEqual and primitives through ==. Two configs built with
     * the same defaults compare equal only when the default collections they got are themselves
     * equal.
     */
    @Override
    public boolean equals(Object other) {
        // Identity short-circuit: a config always equals itself without walking the fields.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate
        // check.
        if (!(other instanceof WorkspaceTopConfig)) {
            return false;
        }
        WorkspaceTopConfig that = (WorkspaceTopConfig) other;
        if (!Util.areEqual(title, that.title)) {
            return false;
        }
        if (!Util.areEqual(contentMode, that.contentMode)) {
            return false;
        }
        if (showSeconds != that.showSeconds) {
            return false;
        }
        if (frostStrength != that.frostStrength) {
            return false;
        }
        if (manualAppOrder != that.manualAppOrder) {
            return false;
        }
        // List fields compare element by element in order, so the same items in a different order
        // make two configs unequal.
        if (!Util.areEqual(appComponents, that.appComponents)) {
            return false;
        }
        if (!Util.areEqual(stripItems, that.stripItems)) {
            return false;
        }
        if (!Util.areEqual(quickPanelItems, that.quickPanelItems)) {
            return false;
        }
        if (showStripSettingsButton != that.showStripSettingsButton) {
            return false;
        }
        if (textScroll != that.textScroll) {
            return false;
        }
        if (!Util.areEqual(textFontFamily, that.textFontFamily)) {
            return false;
        }
        if (textSizeSp != that.textSizeSp) {
            return false;
        }
        if (textBold != that.textBold) {
            return false;
        }
        if (statusBarGestureEnabled != that.statusBarGestureEnabled) {
            return false;
        }
        if (!Util.areEqual(triggerGestures, that.triggerGestures)) {
            return false;
        }
        if (slotBackgroundSwipeEnabled != that.slotBackgroundSwipeEnabled) {
            return false;
        }
        if (!Util.areEqual(landscapeVideo, that.landscapeVideo)) {
            return false;
        }
        if (autoMinimizeMainOnTopAppSwitch != that.autoMinimizeMainOnTopAppSwitch) {
            return false;
        }
        if (exitOnLock != that.exitOnLock) {
            return false;
        }
        if (!Util.areEqual(titleGroups, that.titleGroups)) {
            return false;
        }
        if (titleDefaultHidden != that.titleDefaultHidden) {
            return false;
        }
        if (appAnimationsOff != that.appAnimationsOff) {
            return false;
        }
        if (navigationButtonsEnabled != that.navigationButtonsEnabled) {
            return false;
        }
        if (keyboardFollowsMainPane != that.keyboardFollowsMainPane) {
            return false;
        }
        if (!Util.areEqual(languageTag, that.languageTag)) {
            return false;
        }
        if (!Util.areEqual(gestureBlockedPackages, that.gestureBlockedPackages)) {
            return false;
        }
        // The last field's comparison is the result, so reaching this line means the 26 earlier
        // fields all matched.
        return touchDiagnostics == that.touchDiagnostics;
    }

    public final Set getGestureBlockedPackages() {
        return gestureBlockedPackages;
    }

    public final List getStripItems() {
        return stripItems;
    }

    public final boolean getKeyboardFollowsMainPane() {
        return keyboardFollowsMainPane;
    }

    public final int getFrostStrength() {
        return frostStrength;
    }

    @Override
    public int hashCode() {
        // Folds fields with the usual 31 multiplier, starting from title's hash: with two fields
        // the value would be title.hashCode() * 31 + contentMode.hashCode(). Each object field is
        // dereferenced directly, so every String, List and Set must be non-null for this to
        // return. Int overflow simply wraps.
        int result = title.hashCode();
        result = (result * 31) + contentMode.hashCode();
        // Boolean.hashCode gives 1231 for true and 1237 for false, so flipping one flag changes
        // the total even though the flag's bit would otherwise be lost.
        result = (result * 31) + Boolean.hashCode(showSeconds);
        // Integer.hashCode returns the value itself, so frostStrength 50 adds exactly 50 at this
        // step before later multiplications.
        result = (result * 31) + Integer.hashCode(frostStrength);
        result = (result * 31) + Boolean.hashCode(manualAppOrder);
        result = (result * 31) + appComponents.hashCode();
        result = (result * 31) + stripItems.hashCode();
        // quickPanelItems contributes through its own List.hashCode, which depends on element
        // order, matching the ordered comparison in equals.
        result = (result * 31) + quickPanelItems.hashCode();
        result = (result * 31) + Boolean.hashCode(showStripSettingsButton);
        result = (result * 31) + Boolean.hashCode(textScroll);
        result = (result * 31) + textFontFamily.hashCode();
        result = (result * 31) + Integer.hashCode(textSizeSp);
        result = (result * 31) + Boolean.hashCode(textBold);
        result = (result * 31) + Boolean.hashCode(statusBarGestureEnabled);
        result = (result * 31) + triggerGestures.hashCode();
        result = (result * 31) + Boolean.hashCode(slotBackgroundSwipeEnabled);
        result = (result * 31) + landscapeVideo.hashCode();
        result = (result * 31) + Boolean.hashCode(autoMinimizeMainOnTopAppSwitch);
        result = (result * 31) + Boolean.hashCode(exitOnLock);
        result = (result * 31) + titleGroups.hashCode();
        result = (result * 31) + Boolean.hashCode(titleDefaultHidden);
        result = (result * 31) + Boolean.hashCode(appAnimationsOff);
        result = (result * 31) + Boolean.hashCode(navigationButtonsEnabled);
        result = (result * 31) + Boolean.hashCode(keyboardFollowsMainPane);
        result = (result * 31) + languageTag.hashCode();
        // Set.hashCode sums element hashes and ignores order, consistent with the order-free set
        // comparison in equals.
        result = (result * 31) + gestureBlockedPackages.hashCode();
        result = (result * 31) + Boolean.hashCode(touchDiagnostics);
        // Uses the same fields as equals, so equal configs always produce equal hashes as long as
        // their collections' hashCode agrees with their equals.
        return result;
    }

    public final boolean getShowStripSettingsButton() {
        return showStripSettingsButton;
    }

    public final boolean getTitleDefaultHidden() {
        return titleDefaultHidden;
    }

    public final boolean getNavigationButtonsEnabled() {
        return navigationButtonsEnabled;
    }

    public final String getLandscapeVideo() {
        return landscapeVideo;
    }

    public final List getQuickPanelItems() {
        return quickPanelItems;
    }

    public final boolean getAppAnimationsOff() {
        return appAnimationsOff;
    }

    public final String getLanguageTag() {
        return languageTag;
    }

    public final boolean getStatusBarGestureEnabled() {
        return statusBarGestureEnabled;
    }

    public final List getTitleGroups() {
        return titleGroups;
    }

    @Override
    public String toString() {
        // Reads each field into a local of the same name before building the string; the output is
        // identical to using the fields directly.
        String title = this.title;
        String contentMode = this.contentMode;
        boolean showSeconds = this.showSeconds;
        int frostStrength = this.frostStrength;
        boolean manualAppOrder = this.manualAppOrder;
        List appComponents = this.appComponents;
        List stripItems = this.stripItems;
        List quickPanelItems = this.quickPanelItems;
        boolean showStripSettingsButton = this.showStripSettingsButton;
        boolean textScroll = this.textScroll;
        String textFontFamily = this.textFontFamily;
        int textSizeSp = this.textSizeSp;
        boolean textBold = this.textBold;
        boolean statusBarGestureEnabled = this.statusBarGestureEnabled;
        List triggerGestures = this.triggerGestures;
        boolean slotBackgroundSwipeEnabled = this.slotBackgroundSwipeEnabled;
        String landscapeVideo = this.landscapeVideo;
        boolean autoMinimizeMainOnTopAppSwitch = this.autoMinimizeMainOnTopAppSwitch;
        boolean exitOnLock = this.exitOnLock;
        List titleGroups = this.titleGroups;
        boolean titleDefaultHidden = this.titleDefaultHidden;
        boolean appAnimationsOff = this.appAnimationsOff;
        boolean navigationButtonsEnabled = this.navigationButtonsEnabled;
        boolean keyboardFollowsMainPane = this.keyboardFollowsMainPane;
        String languageTag = this.languageTag;
        Set gestureBlockedPackages = this.gestureBlockedPackages;
        boolean touchDiagnostics = this.touchDiagnostics;
        // Values are written unquoted, so an empty title prints as "title=, " and a null field
        // prints as "null". Collections appear through their own toString, for example
        // "triggerGestures=[bottom_left, bottom_right]" for the default trigger list.
        return "WorkspaceTopConfig(title=" + title + ", contentMode=" + contentMode + ", showSeconds=" + showSeconds + ", frostStrength=" + frostStrength + ", manualAppOrder=" + manualAppOrder + ", appComponents=" + appComponents + ", stripItems=" + stripItems + ", quickPanelItems=" + quickPanelItems + ", showStripSettingsButton=" + showStripSettingsButton + ", textScroll=" + textScroll + ", textFontFamily=" + textFontFamily + ", textSizeSp=" + textSizeSp + ", textBold=" + textBold + ", statusBarGestureEnabled=" + statusBarGestureEnabled + ", triggerGestures=" + triggerGestures + ", slotBackgroundSwipeEnabled=" + slotBackgroundSwipeEnabled + ", landscapeVideo=" + landscapeVideo + ", autoMinimizeMainOnTopAppSwitch=" + autoMinimizeMainOnTopAppSwitch + ", exitOnLock=" + exitOnLock + ", titleGroups=" + titleGroups + ", titleDefaultHidden=" + titleDefaultHidden + ", appAnimationsOff=" + appAnimationsOff + ", navigationButtonsEnabled=" + navigationButtonsEnabled + ", keyboardFollowsMainPane=" + keyboardFollowsMainPane + ", languageTag=" + languageTag + ", gestureBlockedPackages=" + gestureBlockedPackages + ", touchDiagnostics=" + touchDiagnostics + ")";
    }
}
