package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The module's settings inside a hooked app: keeps the process context and, once per process, follows the
 * workspace flag that SystemUI publishes (nextep_workspace_active_v2), so the root transforms turn on and off
 * with the workspace.
 */
public final class ModuleSettings {
    public static final ModuleSettings INSTANCE = new ModuleSettings();
    public static final AtomicBoolean observing = new AtomicBoolean(false);

    public final void init(Context context) {
        HookModule.instance.initContext(context);
        Context appContext = HookModule.getContext();
        if (appContext == null || !observing.compareAndSet(false, true)) {
            return;
        }
        // Changes arrive on the main looper, where HookSettings must run.
        appContext.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("nextep_workspace_active_v2"), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        HookSettings.instance.setActive(WorkspaceDesktopBridge.INSTANCE.isActiveSafely(appContext));
                    }
                });
    }
}
