package io.github.caldalin.nextep.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import unnamed.ActionRegistry;
import unnamed.ConfigRepository;
import unnamed.ContentModeResolver;
import unnamed.FontNormalizer;
import unnamed.LocaleHelper;
import unnamed.QsTileResolver;
import unnamed.WindowPositionValidator;

/**
 * The app's settings store: the values SystemUI reads through the query receiver and the provider.
 * Every change is written at once and SystemUI is told to read the settings again.
 */
public final class ActivityHost {
    public static final String PREFS = "nextep_settings";

    public static final String TOP_TITLE = "top_title";
    public static final String TOP_CONTENT_MODE = "top_content_mode";
    public static final String TOP_SHOW_SECONDS = "top_show_seconds";
    public static final String FROST_STRENGTH = "frost_strength";
    public static final String MANUAL_APP_ORDER = "manual_app_order";
    public static final String TOP_TEXT_SCROLL = "top_text_scroll";
    public static final String TOP_TEXT_FONT = "top_text_font";
    public static final String TOP_TEXT_SIZE = "top_text_size";
    public static final String TOP_TEXT_BOLD = "top_text_bold";
    public static final String STATUS_BAR_GESTURE_ENABLED = "status_bar_gesture_enabled";
    public static final String TRIGGER_GESTURE = "trigger_gesture";
    public static final String SLOT_BACKGROUND_SWIPE_ENABLED = "slot_background_swipe_enabled";
    public static final String LANDSCAPE_VIDEO = "landscape_video";
    public static final String AUTO_MINIMIZE_MAIN_ON_TOP_APP_SWITCH = "auto_minimize_main_on_top_app_switch";
    public static final String EXIT_ON_LOCK = "exit_on_lock";
    public static final String TITLE_GROUPS = "title_groups";
    public static final String TITLE_DEFAULT_HIDDEN = "title_default_hidden";
    public static final String APP_ANIMATIONS_OFF = "app_animations_off";
    public static final String NAVIGATION_BUTTONS_ENABLED = "navigation_buttons_enabled";
    public static final String KEYBOARD_FOLLOWS_MAIN = "keyboard_follows_main";
    public static final String TOP_APPS = "top_apps";
    public static final String STRIP_ITEMS = "strip_items";
    public static final String QUICK_PANEL_ITEMS = "quick_panel_items";
    public static final String SHOW_STRIP_SETTINGS = "show_strip_settings";
    public static final String GESTURE_BLOCKED_PACKAGES = "gesture_blocked_packages";

    /** Lists are stored as one string, items separated by this character. */
    private static final String LIST_SEPARATOR = "\n";

    public final Context context;
    public final SharedPreferences prefs;

    public ActivityHost(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, 0);
    }

    public final Settings snapshot() {
        String title = this.prefs.getString(TOP_TITLE, "");
        List<String> topApps = getList(TOP_APPS, Collections.<String>emptyList());
        List<String> stripDefaults = new ArrayList<>(new LinkedHashSet<>(concat(ActionRegistry.INSTANCE.getDefaults(), topApps)));
        return new Settings(
                title,
                ContentModeResolver.INSTANCE.resolve(this.prefs.getString(TOP_CONTENT_MODE, null), title),
                this.prefs.getBoolean(TOP_SHOW_SECONDS, false),
                Math.max(0, Math.min(100, this.prefs.getInt(FROST_STRENGTH, 50))),
                this.prefs.getBoolean(MANUAL_APP_ORDER, false),
                this.prefs.getBoolean(TOP_TEXT_SCROLL, false),
                FontNormalizer.INSTANCE.normalize(this.prefs.getString(TOP_TEXT_FONT, null)),
                Math.max(10, Math.min(28, this.prefs.getInt(TOP_TEXT_SIZE, 16))),
                this.prefs.getBoolean(TOP_TEXT_BOLD, false),
                this.prefs.getBoolean(STATUS_BAR_GESTURE_ENABLED, true),
                QsTileResolver.INSTANCE.parseTiles(String.join(",", getList(TRIGGER_GESTURE, Collections.<String>emptyList())), null),
                this.prefs.getBoolean(SLOT_BACKGROUND_SWIPE_ENABLED, true),
                WindowPositionValidator.INSTANCE.normalizePosition(this.prefs.getString(LANDSCAPE_VIDEO, null), true),
                this.prefs.getBoolean(AUTO_MINIMIZE_MAIN_ON_TOP_APP_SWITCH, true),
                this.prefs.getBoolean(EXIT_ON_LOCK, false),
                TitleGroup.Companion.parse(this.prefs.getString(TITLE_GROUPS, null)),
                this.prefs.getBoolean(TITLE_DEFAULT_HIDDEN, false),
                this.prefs.getBoolean(APP_ANIMATIONS_OFF, true),
                this.prefs.getBoolean(NAVIGATION_BUTTONS_ENABLED, false),
                this.prefs.getBoolean(KEYBOARD_FOLLOWS_MAIN, false),
                topApps,
                getList(STRIP_ITEMS, stripDefaults),
                ConfigRepository.INSTANCE.sanitize(this.prefs.contains(QUICK_PANEL_ITEMS) ? getList(QUICK_PANEL_ITEMS, null) : null),
                this.prefs.getBoolean(SHOW_STRIP_SETTINGS, true),
                getList(GESTURE_BLOCKED_PACKAGES, Collections.<String>emptyList()));
    }

    /** The title groups and whether the title row starts hidden. */
    public final Section getSection() {
        return new Section(TitleGroup.Companion.parse(this.prefs.getString(TITLE_GROUPS, null)),
                this.prefs.getBoolean(TITLE_DEFAULT_HIDDEN, false));
    }

    public final void setItems(List<TitleGroup> items) {
        putString(TITLE_GROUPS, TitleGroup.Companion.serialize(items));
    }

    public final void setHidden(boolean hidden) {
        putBoolean(TITLE_DEFAULT_HIDDEN, hidden);
    }

    public final boolean getBoolean(String key, boolean fallback) {
        return this.prefs.getBoolean(key, fallback);
    }

    public final void putBoolean(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).commit();
        notifyChanged();
    }

    public final void putInt(String key, int value) {
        this.prefs.edit().putInt(key, value).commit();
        notifyChanged();
    }

    public final void putString(String key, String value) {
        this.prefs.edit().putString(key, value).commit();
        notifyChanged();
    }

    public final void putList(String key, List<String> values) {
        putString(key, String.join(LIST_SEPARATOR, values));
    }

    public final List<String> getList(String key, List<String> fallback) {
        String stored = this.prefs.getString(key, null);
        if (stored == null) {
            return fallback;
        }
        if (stored.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(stored.split(LIST_SEPARATOR)));
    }

    private void notifyChanged() {
        LocaleHelper.INSTANCE.notifyWorkspaceConfigChanged(this.context);
    }

    private static List<String> concat(List<String> first, List<String> second) {
        List<String> all = new ArrayList<>(first);
        all.addAll(second);
        return all;
    }

    public static final class Section {
        public final List<TitleGroup> items;
        public final boolean compact;

        public Section(List<TitleGroup> items, boolean compact) {
            this.items = items;
            this.compact = compact;
        }

        public final List<TitleGroup> getItems() {
            return this.items;
        }

        public final boolean isCompact() {
            return this.compact;
        }
    }

    /** One reading of every exported setting. */
    public static final class Settings {
        public final String topTitle;
        public final String topContentMode;
        public final boolean topShowSeconds;
        public final int frostStrength;
        public final boolean manualAppOrder;
        public final boolean topTextScroll;
        public final String topTextFont;
        public final int topTextSize;
        public final boolean topTextBold;
        public final boolean statusBarGestureEnabled;
        public final List<String> triggerGesture;
        public final boolean slotBackgroundSwipeEnabled;
        public final String landscapeVideo;
        public final boolean autoMinimizeMainOnTopAppSwitch;
        public final boolean exitOnLock;
        public final List<TitleGroup> titleGroups;
        public final boolean titleDefaultHidden;
        public final boolean appAnimationsOff;
        public final boolean navigationButtonsEnabled;
        public final boolean keyboardFollowsMain;
        public final List<String> topApps;
        public final List<String> stripItems;
        public final List<String> quickPanelItems;
        public final boolean showStripSettings;
        public final List<String> gestureBlockedPackages;

        public Settings(String topTitle, String topContentMode, boolean topShowSeconds, int frostStrength, boolean manualAppOrder,
                        boolean topTextScroll, String topTextFont, int topTextSize, boolean topTextBold, boolean statusBarGestureEnabled,
                        List<String> triggerGesture, boolean slotBackgroundSwipeEnabled, String landscapeVideo,
                        boolean autoMinimizeMainOnTopAppSwitch, boolean exitOnLock, List<TitleGroup> titleGroups, boolean titleDefaultHidden,
                        boolean appAnimationsOff, boolean navigationButtonsEnabled, boolean keyboardFollowsMain, List<String> topApps,
                        List<String> stripItems, List<String> quickPanelItems, boolean showStripSettings, List<String> gestureBlockedPackages) {
            this.topTitle = topTitle;
            this.topContentMode = topContentMode;
            this.topShowSeconds = topShowSeconds;
            this.frostStrength = frostStrength;
            this.manualAppOrder = manualAppOrder;
            this.topTextScroll = topTextScroll;
            this.topTextFont = topTextFont;
            this.topTextSize = topTextSize;
            this.topTextBold = topTextBold;
            this.statusBarGestureEnabled = statusBarGestureEnabled;
            this.triggerGesture = triggerGesture;
            this.slotBackgroundSwipeEnabled = slotBackgroundSwipeEnabled;
            this.landscapeVideo = landscapeVideo;
            this.autoMinimizeMainOnTopAppSwitch = autoMinimizeMainOnTopAppSwitch;
            this.exitOnLock = exitOnLock;
            this.titleGroups = titleGroups;
            this.titleDefaultHidden = titleDefaultHidden;
            this.appAnimationsOff = appAnimationsOff;
            this.navigationButtonsEnabled = navigationButtonsEnabled;
            this.keyboardFollowsMain = keyboardFollowsMain;
            this.topApps = topApps;
            this.stripItems = stripItems;
            this.quickPanelItems = quickPanelItems;
            this.showStripSettings = showStripSettings;
            this.gestureBlockedPackages = gestureBlockedPackages;
        }

        public final String getTopTitle() { return this.topTitle; }
        public final String getTopContentMode() { return this.topContentMode; }
        public final boolean isTopShowSeconds() { return this.topShowSeconds; }
        public final int getFrostStrength() { return this.frostStrength; }
        public final boolean isManualAppOrder() { return this.manualAppOrder; }
        public final boolean isTopTextScroll() { return this.topTextScroll; }
        public final String getTopTextFont() { return this.topTextFont; }
        public final int getTopTextSize() { return this.topTextSize; }
        public final boolean isTopTextBold() { return this.topTextBold; }
        public final boolean isStatusBarGestureEnabled() { return this.statusBarGestureEnabled; }
        public final List<String> getTriggerGesture() { return this.triggerGesture; }
        public final boolean isSlotBackgroundSwipeEnabled() { return this.slotBackgroundSwipeEnabled; }
        public final String getLandscapeVideo() { return this.landscapeVideo; }
        public final boolean isAutoMinimizeMainOnTopAppSwitch() { return this.autoMinimizeMainOnTopAppSwitch; }
        public final boolean isExitOnLock() { return this.exitOnLock; }
        public final List<TitleGroup> getTitleGroups() { return this.titleGroups; }
        public final boolean isTitleDefaultHidden() { return this.titleDefaultHidden; }
        public final boolean isAppAnimationsOff() { return this.appAnimationsOff; }
        public final boolean isNavigationButtonsEnabled() { return this.navigationButtonsEnabled; }
        public final boolean isKeyboardFollowsMain() { return this.keyboardFollowsMain; }
        public final List<String> getTopApps() { return this.topApps; }
        public final List<String> getStripItems() { return this.stripItems; }
        public final List<String> getQuickPanelItems() { return this.quickPanelItems; }
        public final boolean isShowStripSettings() { return this.showStripSettings; }
        public final List<String> getGestureBlockedPackages() { return this.gestureBlockedPackages; }
    }
}
