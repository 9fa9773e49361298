/*
 * Answers an ordered broadcast asking for the workspace configuration. It replies with a fixed
 * result code and a Bundle of the current settings. The values come from one ActivityHost
 * snapshot, plus the app's locale tag and the touch-diagnostics mode, each read separately. The
 * receiver shares one static ExtrasBuilder, which keeps no state, so each broadcast builds a new
 * Bundle.
 */
package io.github.caldalin.nextep.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import unnamed.ListUtils;
import unnamed.TouchDiagnostics;
import unnamed.LocaleHelper;
import unnamed.Token;
import unnamed.Util;

public final class WorkspaceConfigReceiver extends BroadcastReceiver {
    public static final ExtrasBuilder extrasBuilder = new ExtrasBuilder(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ordered broadcasts carry a result back to the sender, so other broadcasts and other
        // actions leave the result untouched.
        if (isOrderedBroadcast() && Util.areEqual(intent.getAction(), "io.github.sampledev.panes.action.QUERY_WORKSPACE_CONFIG")) {
            // The sender can check this fixed code to confirm that this receiver answered.
            setResultCode(35001);
            setResultExtras(extrasBuilder.buildExtras(context));
        }
    }

    public static final class ExtrasBuilder {
        public ExtrasBuilder() {
        }

        /**
         * The marker argument is ignored; this constructor only delegates to the no-argument one.
         */
        public ExtrasBuilder(Token marker) {
            this();
        }

        public final Bundle buildExtras(Context context) {
            // Reading a single snapshot means all settings-backed extras come from the same read
            // of the settings.
            io.github.caldalin.nextep.config.ActivityHost.Settings settings = new ActivityHost(context).snapshot();
            Bundle extras = new Bundle();
            extras.putString("io.github.sampledev.panes.extra.TOP_TITLE", settings.getTopTitle());
            extras.putString("io.github.sampledev.panes.extra.TOP_CONTENT_MODE", settings.getTopContentMode());
            extras.putBoolean("io.github.sampledev.panes.extra.TOP_SHOW_SECONDS", settings.isTopShowSeconds());
            extras.putInt("io.github.sampledev.panes.extra.FROST_STRENGTH", settings.getFrostStrength());
            extras.putBoolean("io.github.sampledev.panes.extra.MANUAL_APP_ORDER", settings.isManualAppOrder());
            extras.putBoolean("io.github.sampledev.panes.extra.TOP_TEXT_SCROLL", settings.isTopTextScroll());
            extras.putString("io.github.sampledev.panes.extra.TOP_TEXT_FONT", settings.getTopTextFont());
            extras.putInt("io.github.sampledev.panes.extra.TOP_TEXT_SIZE", settings.getTopTextSize());
            extras.putBoolean("io.github.sampledev.panes.extra.TOP_TEXT_BOLD", settings.isTopTextBold());
            extras.putBoolean("io.github.sampledev.panes.extra.STATUS_BAR_GESTURE_ENABLED", settings.isStatusBarGestureEnabled());
            // The gesture list is sent as one comma-joined string rather than as an array extra.
            extras.putString("io.github.sampledev.panes.extra.TRIGGER_GESTURE", ListUtils.joinToString(settings.getTriggerGesture(), ",", null, null, 0, null, null, 62, null));
            extras.putBoolean("io.github.sampledev.panes.extra.SLOT_BACKGROUND_SWIPE_ENABLED", settings.isSlotBackgroundSwipeEnabled());
            extras.putString("io.github.sampledev.panes.extra.LANDSCAPE_VIDEO", settings.getLandscapeVideo());
            extras.putBoolean("io.github.sampledev.panes.extra.AUTO_MINIMIZE_MAIN_ON_TOP_APP_SWITCH", settings.isAutoMinimizeMainOnTopAppSwitch());
            extras.putBoolean("io.github.sampledev.panes.extra.EXIT_ON_LOCK", settings.isExitOnLock());
            // Title groups are flattened into a single string by TitleGroup's serializer, so the
            // receiving side needs a matching parser.
            extras.putString("io.github.sampledev.panes.extra.TITLE_GROUPS", TitleGroup.Companion.serialize(settings.getTitleGroups()));
            extras.putBoolean("io.github.sampledev.panes.extra.TITLE_DEFAULT_HIDDEN", settings.isTitleDefaultHidden());
            extras.putBoolean("io.github.sampledev.panes.extra.APP_ANIMATIONS_OFF", settings.isAppAnimationsOff());
            extras.putBoolean("io.github.sampledev.panes.extra.NAVIGATION_BUTTONS_ENABLED", settings.isNavigationButtonsEnabled());
            extras.putBoolean("io.github.sampledev.panes.extra.KEYBOARD_FOLLOWS_MAIN", settings.isKeyboardFollowsMain());
            // The language tag comes from LocaleHelper for this context and not from the settings
            // snapshot.
            extras.putString("io.github.sampledev.panes.extra.LANGUAGE_TAG", LocaleHelper.INSTANCE.getAppLocaleTag(context));
            // putStringArrayList requires an ArrayList, so each list is copied into a new one.
            extras.putStringArrayList("io.github.sampledev.panes.extra.TOP_APPS", new ArrayList<>(settings.getTopApps()));
            extras.putStringArrayList("io.github.sampledev.panes.extra.STRIP_ITEMS", new ArrayList<>(settings.getStripItems()));
            extras.putStringArrayList("io.github.sampledev.panes.extra.QUICK_PANEL_ITEMS", new ArrayList<>(settings.getQuickPanelItems()));
            extras.putBoolean("io.github.sampledev.panes.extra.SHOW_STRIP_SETTINGS", settings.isShowStripSettings());
            extras.putStringArrayList("io.github.sampledev.panes.extra.GESTURE_BLOCKED_PACKAGES", new ArrayList<>(settings.getGestureBlockedPackages()));
            // The diagnostics mode is loaded through TouchDiagnostics at call time, separately
            // from the snapshot.
            extras.putBoolean("io.github.sampledev.panes.extra.TOUCH_DIAGNOSTICS", TouchDiagnostics.instance.loadDiagnosticsMode(context));
            return extras;
        }
    }
}
