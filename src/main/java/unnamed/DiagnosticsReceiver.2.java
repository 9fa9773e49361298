package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DiagnosticsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DiagnosticsHub.handleResult$default(DiagnosticsHub.INSTANCE, this, intent, false, 4, null);
    }
}
