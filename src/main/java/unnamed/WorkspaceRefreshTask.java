package unnamed;

import android.content.Context;
import android.os.Handler;

/**
 * The periodic refresh while the workspace is active: rereads the settings every 30 s. A run that found the
 * generation advanced under it (the workspace turned on or off meanwhile) leaves the rescheduling to refreshState.
 */
public final class WorkspaceRefreshTask implements Runnable {
    public static final long PERIOD_MS = 30000L;
    public final ChangeGeneration generation;
    public final WorkspaceDesktopBridge bridge;
    public final Context context;
    public final Handler handler;

    public WorkspaceRefreshTask(ChangeGeneration generation, WorkspaceDesktopBridge bridge, Context context,
            Handler handler) {
        this.generation = generation;
        this.bridge = bridge;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        int seen = generation.get();
        WorkspaceDesktopBridge.refreshState(bridge, context, context.getContentResolver(), generation, handler, this);
        if (generation.get() == seen && WorkspaceDesktopBridge.currentGeometry() != null) {
            handler.postDelayed(this, PERIOD_MS);
        }
    }
}
