/*
 * Sends an ordered broadcast to the package named by resolveHomePackage to ask for a selected
 * recent task, and reports exactly one QueryResult to a callback. queryRecentTask arms an 800 ms
 * timeout on a main-looper Handler, then sends the query. The receiver's answer, the timeout, or a
 * send failure each try to finish the shared BatchState, and whichever sets done first wins.
 * Because the Handler is also the broadcast scheduler, every completion path runs on the main
 * thread.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class RecentTaskQuery {

    public static final RecentTaskQuery INSTANCE = new RecentTaskQuery();

    public static final void complete(BatchState batch, Handler handler, Runnable timeout, ResultCallback callback,
            QueryResult result) {
        completeOnce(batch, handler, timeout, callback, result);
    }

    // Delivers only the first result and cancels the pending timeout.
    public static final void completeOnce(BatchState batch, Handler handler, Runnable timeout, ResultCallback callback,
            QueryResult result) {
        if (batch.done) {
            return;
        }
        batch.done = true;
        handler.removeCallbacks(timeout);
        callback.invoke(result);
    }

    /**
     * Runs as the posted timeout itself, so it needs no removeCallbacks; once done is set, a late
     * receiver answer is dropped by completeOnce.
     */
    public static void onTimeout(BatchState batch, ResultCallback callback, Context context) {
        if (!batch.done) {
            batch.done = true;
            callback.invoke(new QueryResult.Error(
                    LocaleHelper.INSTANCE.getStringSafe(context, StringRes.queryTimedOut)));
        }
    }

    public final void queryRecentTask(Context context, ResultCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        BatchState batch = new BatchState();
        Runnable timeout = () -> onTimeout(batch, callback, context);

        String targetPkg = PanesIntentFactory.INSTANCE.resolveHomePackage(context);
        // The timeout is not posted yet, so the removeCallbacks inside completeOnce finds nothing
        // to remove here.
        if (targetPkg == null) {
            completeOnce(batch, handler, timeout, callback, new QueryResult.Error(
                    LocaleHelper.INSTANCE.getStringSafe(context, StringRes.launcherNotFound)));
            return;
        }

        // This PendingIntent targets the systemui package and travels in the query as the
        // systemui_identity extra; FLAG_UPDATE_CURRENT refreshes an existing one with the same
        // request code and intent.
        PendingIntent systemIdentity = PendingIntent.getBroadcast(context, 35102,
                new Intent("io.github.sampledev.panes.action.QUERY_CENTER_RECENT_TASK")
                        .setPackage("com.android.systemui"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Posting before sending arms the timeout even if a reply comes back quickly; any
        // completion path removes it.
        handler.postDelayed(timeout, 800L);
        try {
            Intent query = new Intent("io.github.sampledev.panes.action.QUERY_CENTER_RECENT_TASK")
                    .setPackage(targetPkg)
                    .putExtra("systemui_identity", systemIdentity)
                    .putExtra("language_tag", LocaleHelper.INSTANCE.getOverrideLanguage());
            BroadcastReceiver receiver = new RecentTaskReceiver(context, batch, handler, timeout, callback);
            // Passing handler as the scheduler runs onReceive on the main looper beside the
            // timeout; the initial code 0 reaches the receiver unchanged if nothing in the chain
            // sets a result.
            context.sendOrderedBroadcast(query, null, receiver,
                    handler, 0, null, null);
        } catch (Throwable ignored) {
            // Any throw while building or sending the query ends the batch with an error and
            // cancels the pending timeout.
            completeOnce(batch, handler, timeout, callback, new QueryResult.Error(
                    LocaleHelper.INSTANCE.getStringSafe(context, StringRes.broadcastFailed)));
        }
    }
}
