package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's own activities: a bridge to tell SystemUI of changed settings, and results of
 * started activities delivered to callbacks registered before the activity starts.
 */
public class HostActivity extends Activity {
    /** Request codes from here on are handed out by registerForResult. */
    private static final int FIRST_REQUEST_CODE = 0x4e00;

    private final HostBridge hostBridge = new HostBridge(this);
    private final List<ResultCallback> resultCallbacks = new ArrayList<>();

    public final HostBridge getHostBridge() {
        return this.hostBridge;
    }

    /** registerForActivityResult: each call reserves its own request code. */
    public final ResultLauncher registerForResult(StartActivityContract contract, ResultCallback callback) {
        int requestCode = FIRST_REQUEST_CODE + this.resultCallbacks.size();
        this.resultCallbacks.add(callback);
        return new ResultLauncher(this, contract, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < this.resultCallbacks.size()) {
            this.resultCallbacks.get(index).invoke(StartActivityContract.parseResult(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Tells SystemUI that the settings this app exports may have changed. */
    public static final class HostBridge {
        private final Activity activity;

        public HostBridge(Activity activity) {
            this.activity = activity;
        }

        public final void refresh() {
            LocaleHelper.INSTANCE.notifyWorkspaceConfigChanged(this.activity);
        }
    }
}
