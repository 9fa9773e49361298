package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base of the app's own activities: a bridge to tell SystemUI of changed settings, and results of
 * started activities delivered to callbacks registered before the activity starts.
 */
public class HostActivity extends Activity implements OnBackPressedOwner {
    /** Request codes from here on are handed out by registerForResult. */
    private static final int FIRST_REQUEST_CODE = 0x4e00;

    private final HostBridge hostBridge = new HostBridge(this);
    private final List<Consumer<Object>> resultCallbacks = new ArrayList<>();
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(() -> super.onBackPressed());

    public final HostBridge getHostBridge() {
        return this.hostBridge;
    }

    /** registerForActivityResult: each call reserves its own request code. */
    public final ResultLauncher registerForResult(StartActivityContract contract, Consumer<Object> callback) {
        int requestCode = FIRST_REQUEST_CODE + this.resultCallbacks.size();
        this.resultCallbacks.add(callback);
        return new ResultLauncher(this, contract, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < this.resultCallbacks.size()) {
            this.resultCallbacks.get(index).accept(StartActivityContract.parseResult(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override
    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return this.onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        this.onBackPressedDispatcher.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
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
