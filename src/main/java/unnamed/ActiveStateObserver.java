package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/** Observes nextep_workspace_active_v2 and hands each new value to the listener. */
public final class ActiveStateObserver extends ContentObserver {
    public final Context context;
    public final ActiveListener listener;

    public ActiveStateObserver(Handler handler, Context context, ActiveListener listener) {
        super(handler);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        WorkspaceDesktopBridge.publishActiveState(context, listener);
    }
}
