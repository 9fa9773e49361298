/*
 * Shows one settings page chosen by the "page" extra. onCreate asks SettingsScreen for the page
 * model and finishes at once if it gets null. Otherwise it sets the activity title and shows a
 * scaffold with the page's content, its trailing element and a callback that refreshes the host
 * bridge. On every resume after the first, the page's optional action runs, so coming back to the
 * page reruns it but the initial showing does not.
 */
package io.github.caldalin.nextep.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Action;
import unnamed.UnitValue;
import unnamed.HostActivity;
import unnamed.Token;

public final class SettingsPageActivity extends HostActivity {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Stays false until the first onResume ends, which lets later resumes know they are returns to
     * the page.
     */
    public boolean hasResumed;
    /**
     * Stays null when buildPage returned null; onResume checks for that case.
     */
    public SettingsScreen.SettingsPage pageModel;

    /**
     * Used as the scaffold's refresh callback.
     */
    public static UnitValue refreshHost(SettingsPageActivity activity) {
        activity.getHostBridge().refresh();
        return UnitValue.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsScreen settingsScreen = SettingsScreen.INSTANCE;
        SettingsScreen.SettingsPage destination = settingsScreen.buildPage(this, new ActivityHost(this), getIntent().getStringExtra("page"));
        if (destination == null) {
            finish();
            return;
        }
        this.pageModel = destination;
        setTitle(destination.getTitle());
        setContentView(settingsScreen.createPageScaffold(this, destination.getTitle(), destination.getContent(), () -> refreshHost(this),
                destination.getTrailing()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.hasResumed) {
            SettingsScreen.SettingsPage settingsPage = this.pageModel;
            if (settingsPage != null) {
                Action action = settingsPage.getAction();
                if (action != null) {
                    action.invoke();
                }
            }
        }
        this.hasResumed = true;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }

        /**
         * The key is stored without checking. A key for which buildPage returns null makes the
         * started activity finish immediately.
         */
        public final Intent createIntent(Context context, String pageKey) {
            Intent intent = new Intent(context, SettingsPageActivity.class).putExtra("page", pageKey);
            return intent;
        }
    }
}
