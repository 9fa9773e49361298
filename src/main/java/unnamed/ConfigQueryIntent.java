package unnamed;

import android.content.Intent;

/** The ordered broadcast that asks the app for its settings (answered by WorkspaceConfigReceiver). */
public final class ConfigQueryIntent {
    public static final ConfigQueryIntent INSTANCE = new ConfigQueryIntent();

    public final Intent create() {
        return new Intent("io.github.sampledev.panes.action.QUERY_WORKSPACE_CONFIG")
                .setPackage("io.github.sampledev.panes")
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
    }
}
