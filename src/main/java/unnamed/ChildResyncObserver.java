package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes nextep_workspace_main_child_resync_v1 ("taskId,reason,token"): each new request goes to the bridge's
 * workspace listener (the main child surface resync in system_server), outside refreshState.
 */
public final class ChildResyncObserver extends ContentObserver {
    public final WorkspaceDesktopBridge bridge;
    public final Context context;

    public ChildResyncObserver(Handler handler, WorkspaceDesktopBridge bridge, Context context) {
        super(handler);
        this.bridge = bridge;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        Function1 listener = WorkspaceDesktopBridge.workspaceListener;
        if (listener != null) {
            listener.invoke(context);
        }
    }
}
