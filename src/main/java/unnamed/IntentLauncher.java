package unnamed;

import android.content.Intent;

/**
 * Starts the intent built from a drop; the result is whether it was launched (Boolean).
 */
public interface IntentLauncher {
    Object launch(Intent intent);
}
