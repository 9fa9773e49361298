/*
 * Receives the final result of an ordered diagnostics broadcast. Built with no callback, it acts
 * as a responder and passes the intent to LauncherDiagnostics.handleResult. Built with a callback,
 * it reads the collected "events" text and hands it to LauncherDiagnostics.deliver, which uses the
 * shared BooleanRef so the callback runs at most once.
 */
package unnamed;

import kotlin.jvm.internal.Ref.BooleanRef;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

public final class DiagnosticsReceiver extends BroadcastReceiver {
    public final BooleanRef $delivered;
    public final ResultCallback $callback;
    public DiagnosticsReceiver(BooleanRef delivered, ResultCallback callback) {
        this.$delivered = delivered;
        this.$callback = callback;
    }

    public DiagnosticsReceiver() {
        this(null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.$callback == null) {
            LauncherDiagnostics.handleResult$default(LauncherDiagnostics.INSTANCE, this, intent, false, 4, null);
            return;
        }
        BooleanRef booleanRef = this.$delivered;
        ResultCallback resultCallback = this.$callback;
        int resultCode = getResultCode();
        String string = null;
        // Only result code 35201, which handleResult sets when it appends text, marks usable
        // events; any other code delivers null.
        if (resultCode == 35201) {
            BaseBundle resultExtras = getResultExtras(false);
            if (resultExtras != null) {
                string = resultExtras.getString("events");
            }
        }
        LauncherDiagnostics.deliver(booleanRef, resultCallback, string);
    }
}
