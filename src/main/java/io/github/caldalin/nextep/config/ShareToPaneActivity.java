/*
 * Takes text shared to this app, finds the first web URL in it (or falls back to a web search of
 * the whole text), and pins that intent to a handler outside this app. It then hands a licence or
 * trigger check to TriggerDispatcher on a daemon thread. The result comes back through
 * dispatchChooser, which moves to the UI thread and builds a list dialog. Picking an entry sends
 * an "open_in_pane" action carrying the entry's position and the intent as a URI. The activity
 * finishes after that action reports back or after the dialog is cancelled, and it finishes at
 * once with a toast when no handler is found.
 */
package io.github.caldalin.nextep.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.github.caldalin.nextep.trigger.LicenseActions.LicenseEvent;
import io.github.caldalin.nextep.trigger.LicenseActions.TriggerDispatcher;
import kotlin.collections.IntIterator;
import unnamed.AspectTable;
import unnamed.StringRes;
import unnamed.ThemeContexts;
import unnamed.ListUtils;
import unnamed.IntRange;
import unnamed.UnitValue;
import unnamed.TextUtils;
import unnamed.ShareArgs;
import unnamed.CollectionSizes;
import kotlin.text.StringsKt;
import unnamed.StringHelpers;
import unnamed.Util;

public final class ShareToPaneActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.content.Intent intent = getIntent();
        String shared = intent.getStringExtra(android.content.Intent.EXTRA_TEXT);
        // Missing text counts as empty, and text that is blank after trimming becomes null, so it
        // takes the same toast-and-finish path as text with no handler.
        if (shared == null) shared = "";
        String trimmed = StringsKt.trim(shared).toString();
        if (trimmed.length() <= 0) trimmed = null;
        final android.content.Intent openIntent = trimmed == null ? null : resolveIntent(trimmed);
        if (openIntent == null) {
            Toast.makeText(this, StringRes.NO_LINK_FOUND, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The trigger check runs off the main thread. Its callback returns to the UI thread
        // through runOnUiThread in dispatchChooser. As a daemon, the thread does not keep the
        // process alive on its own.
        Thread dispatchThread = new Thread(() -> checkTriggerThenOpen(this, openIntent));
        dispatchThread.setDaemon(true);
        dispatchThread.start();
    }

    // Picks the default handler for the link or search, never this app itself.
    public final android.content.Intent resolveIntent(String input) {
        String url = null;

        // Only the first candidate that matches Patterns.WEB_URL after trimming is used, and later
        // URLs in the text are ignored.
        for (String candidate : TextUtils.extractUrls(input)) {
            if (Patterns.WEB_URL.matcher(StringsKt.trim(candidate).toString()).matches()) {
                url = candidate;
                break;
            }
        }

        android.content.Intent openIntent;
        if (url != null) {
            String target = StringsKt.trim(url).toString();
            if (!StringHelpers.contains$default(target, "://", false, 2, null)) {
                target = "https://" + target;
            }
            openIntent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(target));
        } else {
            // With no URL found, the whole untrimmed input becomes the search query.
            openIntent = new android.content.Intent(android.content.Intent.ACTION_WEB_SEARCH).putExtra(android.app.SearchManager.QUERY, input);
        }

        PackageManager packageManager = getPackageManager();
        List<ActivityInfo> candidates = new ArrayList<>();
        // MATCH_DEFAULT_ONLY limits this to activities that accept implicit intents in the default
        // category.
        java.util.Iterator<android.content.pm.ResolveInfo> iterator = packageManager.queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
        while (iterator.hasNext()) {
            android.content.pm.ResolveInfo resolveInfo = iterator.next();
            ActivityInfo info = resolveInfo.activityInfo;
            if (info != null) {
                candidates.add(info);
            }
        }

        // Removing this app's own activities keeps the share from resolving back to itself.
        List<ActivityInfo> filtered = new ArrayList<>();
        for (ActivityInfo activityInfo : candidates) {
            if (!Util.areEqual(activityInfo.packageName, getPackageName())) {
                filtered.add(activityInfo);
            }
        }

        ActivityInfo preferredInfo = null;
        // The system's resolved default is preferred, but only if its package survived the filter
        // above; otherwise the first remaining handler is used.
        android.content.pm.ResolveInfo resolveInfo = packageManager.resolveActivity(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            ActivityInfo resolvedInfo = resolveInfo.activityInfo;
            if (resolvedInfo != null) {
                for (ActivityInfo activityInfo : filtered) {
                    if (Util.areEqual(activityInfo.packageName, resolvedInfo.packageName)) {
                        preferredInfo = activityInfo;
                        break;
                    }
                }
            }
        }

        if (preferredInfo == null) {
            preferredInfo = (ActivityInfo) ListUtils.firstOrNull(filtered);
            // A null return makes onCreate show the no-link toast and finish.
            if (preferredInfo == null) return null;
        }

        // Setting the class name makes the intent explicit, so launching it skips the system's
        // handler picker.
        return openIntent.setClassName(preferredInfo.packageName, preferredInfo.name);
    }

    public static void checkTriggerThenOpen(ShareToPaneActivity activity, Intent openIntent) {
        TriggerDispatcher.dispatch(activity, state -> dispatchChooser(activity, openIntent, state));
    }

    public final void showAppChooser(Intent openIntent, int appCount) {
        // The background check may return after the activity has been closed, and a dialog must
        // not be built on a finishing or destroyed activity.
        if (isDestroyed() || isFinishing()) return;
        List<String> options = AspectTable.listOf(
                getString(StringRes.EXTRA_OPTIONS)
        );

        java.util.Iterator<Integer> iterator = new IntRange(1, appCount).iterator();
        Collection<String> optionBuilder = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(new IntRange(1, appCount), 10));
        while (iterator.hasNext()) {
            int number = ((IntIterator) iterator).nextInt();
            optionBuilder.add(this.getString(StringRes.APP_NUMBER_FORMAT, number));
        }

        // The extra-options entry sits at position 0, followed by one numbered entry per app. With
        // appCount 3 the list is [extras, App 1, App 2, App 3], and "App 2" arrives as which = 2.
        List<String> items = ListUtils.plus(options, (Iterable<String>) optionBuilder);

        ThemeContexts.INSTANCE.dialogBuilder(this)
                .setTitle(StringRes.CHOOSER_TITLE)
                .setItems(items.toArray(new String[0]), (dialog, which) -> onAppPicked(openIntent, this, dialog, which))
                .setOnCancelListener(dialog -> finishOnCancel(this, dialog))
                .show();
    }

    public static UnitValue dispatchChooser(ShareToPaneActivity activity, Intent openIntent, LicenseEvent state) {
        activity.runOnUiThread(() -> showChooser(activity, openIntent, state));
        return UnitValue.INSTANCE;
    }

    public static void showChooser(ShareToPaneActivity activity, Intent openIntent, LicenseEvent state) {
        Bundle baseExtras = null;
        // Only an active state carries extras; any other state passes null to buildArgs, which
        // derives the number of app entries.
        if (state instanceof LicenseEvent.ActiveState) {
            baseExtras = ((LicenseEvent.ActiveState) state).getExtras();
        }
        activity.showAppChooser(openIntent, ShareArgs.INSTANCE.buildArgs(baseExtras));
    }

    public static void onAppPicked(Intent openIntent, ShareToPaneActivity activity, DialogInterface dialog, int index) {
        // Subtracting 1 turns the dialog position into the app number counted from 0, so "App 2"
        // (which = 2) gives a payload of "1|intent:…". The extra-options entry gives -1.
        final String payload = (index - 1) + "|" + openIntent.toUri(android.content.Intent.URI_INTENT_SCHEME);
        TriggerDispatcher.dispatchAction(activity, "open_in_pane", payload, state -> onTriggerResult(activity, state));
    }

    public static UnitValue onTriggerResult(ShareToPaneActivity activity, LicenseEvent state) {
        // A non-active result shows a failure toast, but the activity finishes in either case.
        if (!(state instanceof LicenseEvent.ActiveState)) {
            Toast.makeText(activity, StringRes.TRIGGER_FAILED, Toast.LENGTH_LONG).show();
        }
        activity.finish();
        return UnitValue.INSTANCE;
    }

    public static void finishOnCancel(ShareToPaneActivity activity, DialogInterface dialog) {
        activity.finish();
    }
}
