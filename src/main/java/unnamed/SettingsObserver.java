package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/** Observes the workspace's settings keys; each change rebuilds the bridge's cached state. */
public final class SettingsObserver extends ContentObserver {
    public final Handler handler;
    public final WorkspaceDesktopBridge bridge;
    public final Context context;
    public final ContentResolver resolver;
    public final ChangeGeneration generation;
    public final WorkspaceRefreshTask refreshTask;

    public SettingsObserver(Handler handler, WorkspaceDesktopBridge bridge, Context context, ContentResolver resolver,
            ChangeGeneration generation, WorkspaceRefreshTask refreshTask) {
        super(handler);
        this.handler = handler;
        this.bridge = bridge;
        this.context = context;
        this.resolver = resolver;
        this.generation = generation;
        this.refreshTask = refreshTask;
    }

    @Override
    public void onChange(boolean selfChange) {
        WorkspaceDesktopBridge.refreshState(bridge, context, resolver, generation, handler, refreshTask);
    }
}
