package io.github.caldalin.nextep.config;

import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import io.github.caldalin.nextep.trigger.LicenseActions;
import io.github.caldalin.nextep.trigger.TriggerSource;

import unnamed.Action;
import unnamed.Function1;
import unnamed.StringRes;
import unnamed.UnitValue;

/**
 * The actions of the home screen: the workspace switch, the settings pages and feedback. The
 * workspace row follows the flag that SystemUI keeps in Settings.Global.
 */
public final class HomeController {
    public final MainActivity activity;
    public final ActivityHost store;
    public final Function1 pageOpener;
    public final Function1 feedbackOpener;
    public final Action workspaceToggle;
    public final List<HomeAction> actions = new ArrayList<>();
    public final HomeAction workspaceAction;

    public HomeController(MainActivity activity, ActivityHost store, Function1 pageOpener, Function1 feedbackOpener, Action workspaceToggle) {
        this.activity = activity;
        this.store = store;
        this.pageOpener = pageOpener;
        this.feedbackOpener = feedbackOpener;
        this.workspaceToggle = workspaceToggle;
        this.workspaceAction = new HomeAction(StringRes.home_workspace, () -> toggleWorkspace(this));
        this.actions.add(this.workspaceAction);
        addPage(StringRes.page_top_bar, StringRes.page_top_bar_summary, "top_bar");
        addPage(StringRes.panelTitle, StringRes.page_titles_summary, "titles");
        addPage(StringRes.page_favorites, StringRes.page_favorites_summary, "favorites");
        addPage(StringRes.page_strip, StringRes.page_strip_summary, "strip");
        addPage(StringRes.page_gestures, StringRes.page_gestures_summary, "gestures");
        addPage(StringRes.page_behavior, StringRes.page_behavior_summary, "behavior");
        addPage(StringRes.page_scenes, StringRes.page_scenes_summary, "scenes");
        addPage(StringRes.page_unlock, StringRes.page_unlock_summary, "unlock");
        HomeAction feedback = new HomeAction(StringRes.home_feedback, () -> this.feedbackOpener.invoke(Boolean.FALSE));
        feedback.summary = activity.getString(StringRes.home_feedback_summary);
        this.actions.add(feedback);
        HomeAction suggestion = new HomeAction(StringRes.home_suggestion, () -> this.feedbackOpener.invoke(Boolean.TRUE));
        suggestion.summary = activity.getString(StringRes.home_suggestion_summary);
        this.actions.add(suggestion);
    }

    /** Bits 4, 8 and 16 of mask give the default page opener, feedback opener and workspace toggle. */
    public HomeController(MainActivity activity, ActivityHost store, Function1 pageOpener, Function1 feedbackOpener, Action workspaceToggle, int mask, Object marker) {
        this(activity, store,
                (mask & 4) != 0 ? (Function1) page -> openPage(activity, (String) page) : pageOpener,
                (mask & 8) != 0 ? (Function1) suggestion -> openFeedback(activity, (Boolean) suggestion) : feedbackOpener,
                (mask & 16) != 0 ? (Action) () -> requestToggle(activity) : workspaceToggle);
    }

    private void addPage(int titleRes, int summaryRes, String page) {
        HomeAction action = new HomeAction(titleRes, () -> this.pageOpener.invoke(page));
        action.summary = this.activity.getString(summaryRes);
        this.actions.add(action);
    }

    public final List<HomeAction> getActions() {
        return this.actions;
    }

    public final boolean isWorkspaceActive() {
        return Settings.Global.getInt(this.activity.getContentResolver(), "nextep_workspace_active_v2", 0) == 1;
    }

    /** Re-reads the workspace flag into the workspace row. */
    public final void refresh() {
        this.workspaceAction.setSummary(this.activity.getString(isWorkspaceActive() ? StringRes.workspace_on : StringRes.workspace_off));
    }

    public static Object toggleWorkspace(HomeController controller) {
        controller.workspaceToggle.invoke();
        return UnitValue.INSTANCE;
    }

    public static Object openPage(MainActivity activity, String page) {
        activity.startActivity(SettingsPageActivity.COMPANION.createIntent(activity, page));
        return UnitValue.INSTANCE;
    }

    public static Object openFeedback(MainActivity activity, Boolean suggestion) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra("suggestion", suggestion.booleanValue()));
        return UnitValue.INSTANCE;
    }

    /** Asks SystemUI to switch the workspace; the row follows once SystemUI writes the flag. */
    public static Object requestToggle(MainActivity activity) {
        LicenseActions.actions.toggleFromTileOrFallback(activity, TriggerSource.QUICK_SETTINGS_TILE,
                (Function1) event -> UnitValue.INSTANCE);
        return UnitValue.INSTANCE;
    }

    /** One row of the home screen; the view built for it shows later summary changes. */
    public static final class HomeAction {
        public final int titleRes;
        public final Action onClick;
        public String summary = "";
        public android.widget.TextView summaryView;

        public HomeAction(int titleRes, Action onClick) {
            this.titleRes = titleRes;
            this.onClick = onClick;
        }

        public final void setSummary(String summary) {
            this.summary = summary;
            if (this.summaryView != null) {
                this.summaryView.setText(summary);
                this.summaryView.setVisibility(summary.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        }
    }
}
