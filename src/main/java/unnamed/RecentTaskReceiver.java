/*
 * Final receiver of the ordered recent-task query. It turns the result code and result extras left
 * by the broadcast chain into a QueryResult and hands it to RecentTaskQuery.complete, which
 * ignores it if the timeout already fired. The fields carry the batch, handler, timeout and
 * callback of the query that created this receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Handler;

public final class RecentTaskReceiver extends BroadcastReceiver {

    public final Context context;
    public final BatchState batch;
    public final Handler handler;
    public final Runnable timeout;
    public final ResultCallback callback;

    public RecentTaskReceiver(Context context, BatchState batch, Handler handler, Runnable timeout, ResultCallback callback) {
        this.context = context;
        this.batch = batch;
        this.handler = handler;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing false avoids creating an empty Bundle, so data is null when no extras were set;
        // every lookup below guards for that.
        BaseBundle data = getResultExtras(false);
        QueryResult result;
        switch (getResultCode()) {
            case 35102:
                int taskId = data != null ? data.getInt("task_id", -1) : -1;
                int userId = data != null ? data.getInt("user_id", -1) : -1;
                String flattened = data != null ? data.getString("component") : null;
                ComponentName component = flattened != null ? ComponentName.unflattenFromString(flattened) : null;
                // All three values must be valid; a -1 default or an unparsable component string
                // yields the missing-task-info error instead.
                if (taskId >= 0 && userId >= 0 && component != null) {
                    result = new QueryResult.Success(
                            new SelectedRecentTask(taskId, userId, component));
                } else {
                    result = new QueryResult.Error(LocaleHelper.INSTANCE.getStringSafe(this.context,
                            StringRes.missingTaskInfo));
                }
                break;
            case 35101:
                result = QueryResult.NoResult.INSTANCE;
                break;
            // Any other code, including the initial 0 when nothing set a result, becomes an error
            // that prefers the sender's error string over the generic one.
            default:
                String error = data != null
                        ? data.getString("error")
                        : null;
                result = new QueryResult.Error(error != null
                        ? error
                        : LocaleHelper.INSTANCE.getStringSafe(this.context, StringRes.unknownError));
        }
        RecentTaskQuery.complete(batch, handler, timeout, callback, result);
    }
}
