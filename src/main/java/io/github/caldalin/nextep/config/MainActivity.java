/*
 * Hosts the app's home screen. onCreate applies the appearance, builds a HomeController around an
 * ActivityHost, and sets a content view that SettingsScreen builds from the home title and the
 * controller's actions. It then shows a privacy notice that appears until the user agrees, and
 * passes any "page" extra to SettingsPageActivity; onNewIntent does the same for later intents.
 * The controller is refreshed on each resume. While the activity is resumed it is also refreshed
 * whenever the observed global setting changes, because onResume registers workspaceObserver and
 * onPause unregisters it.
 */
package io.github.caldalin.nextep.config;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import unnamed.Appearance;
import unnamed.Guards;
import unnamed.HostActivity;
import unnamed.StringRes;
import unnamed.ThemeContexts;
import unnamed.Token;

public final class MainActivity extends HostActivity {
    public static final Companion COMPANION = new Companion(null);

    /**
     * The Handler is bound to the main looper, so onChange and the controller refresh it triggers
     * run on the main thread. The observer is registered only between onResume and onPause.
     */
    public final ContentObserver workspaceObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            HomeController controller = MainActivity.access$getHomeController(MainActivity.this);
            if (controller == null) {
                Guards.failUninitialized("home");
                controller = null;
            }
            controller.refresh();
        }
    };
    /**
     * Assigned in onCreate. The observer and onResume read it, so they depend on onCreate having
     * run first.
     */
    public HomeController homeController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Appearance.Companion.applyTo(this);
        // The mask 28 leaves the last three constructor arguments at their defaults
        this.homeController = new HomeController(this, new ActivityHost(this), null, null, null, 28, null);
        SettingsScreen settingsScreen = SettingsScreen.INSTANCE;
        String string = getString(StringRes.home_title);
        HomeController homeController = this.homeController;
        if (homeController == null) {
            Guards.failUninitialized("home");
            homeController = null;
        }
        // homeController must already be assigned here, because its actions feed the home view.
        setContentView(SettingsScreen.buildHome$default(settingsScreen, this, string, homeController.getActions(), null, null, 16, null));
        showPrivacyNoticeIfNeeded();
        handleIntentPage(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentPage(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeController homeController = this.homeController;
        if (homeController == null) {
            Guards.failUninitialized("home");
            homeController = null;
        }
        homeController.refresh();
        // notifyForDescendants is false, so only a change to this exact settings URI calls
        // onChange. Each register here is paired with the unregister in onPause.
        getContentResolver().registerContentObserver(Settings.Global.getUriFor("nextep_workspace_active_v2"), false, this.workspaceObserver);
    }

    @Override
    public void onPause() {
        getContentResolver().unregisterContentObserver(this.workspaceObserver);
        super.onPause();
    }

    /**
     * Returns early once agreed_version is at least 1; a missing key reads as 0, so the dialog
     * shows. The dialog cannot be cancelled, so the user has to choose. Decline finishes the
     * activity and stores nothing, so the notice returns on the next launch. Agree stores version
     * 1.
     */
    public final void showPrivacyNoticeIfNeeded() {
        SharedPreferences sharedPreferences = getSharedPreferences("panes_notice", 0);
        SharedPreferences prefs = sharedPreferences;
        if (prefs.getInt("agreed_version", 0) >= 1) {
            return;
        }
        ThemeContexts.Companion.dialogBuilder(this).setTitle(StringRes.notice_title).setMessage(StringRes.notice_message).setCancelable(false)
                .setNegativeButton(StringRes.notice_decline, (dialog, which) -> showPrivacyNoticeIfNeeded$finishOnDecline(this, dialog, which))
                .setPositiveButton(StringRes.notice_agree, (dialog, which) -> showPrivacyNoticeIfNeeded$markAgreed(prefs, dialog, which))
                .show();
    }

    public static void showPrivacyNoticeIfNeeded$finishOnDecline(MainActivity activity, DialogInterface dialog, int which) {
        activity.finish();
    }

    public static void showPrivacyNoticeIfNeeded$markAgreed(SharedPreferences prefs, DialogInterface dialog, int which) {
        // apply writes to disk asynchronously, but the in-memory preferences hold 1 at once, so an
        // immediate re-check already skips the dialog.
        prefs.edit().putInt("agreed_version", 1).apply();
    }

    /**
     * Only the page values "unlock" and "favorites" open a page. A null intent, a missing extra or
     * any other value leaves the intent unchanged and opens nothing.
     */
    public final void handleIntentPage(Intent intent) {
        if (intent == null) {
            return;
        }
        Intent target = intent;
        String it = target.getStringExtra("page");
        if (it == null) {
            return;
        }
        String raw = it;
        String page = Guards.areEqual(raw, "unlock") ? raw : Guards.areEqual(raw, "favorites") ? raw : null;
        if (page == null) {
            return;
        }
        // The extra is removed before the page starts, so handling the same Intent object again
        // does not open the page a second time.
        target.removeExtra("page");
        startActivity(SettingsPageActivity.COMPANION.createIntent(this, page));
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }
    }

    /**
     * Gives the anonymous observer read access to homeController; it returns null if onCreate has
     * not yet assigned the field.
     */
    public static final HomeController access$getHomeController(MainActivity activity) {
        return activity.homeController;
    }
}
