/*
 * Receives mirrored event text by broadcast and stores it in Logger's override map under its
 * setting key. Logger.readSetting looks in that map before it reads global settings.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public final class EventMirrorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getClass();
        String string = intent.getStringExtra("key");
        
        if (string != null) {
            // Only the two known event keys are accepted. Any other key causes the intent to be
            // dropped.
            if (!Checks.areEqual(string, "nextep_launcher_events_v1") && !Checks.areEqual(string, "nextep_system_server_events_v1")) {
                string = null;
            }

            if (string != null) {
                Map overrides = Logger.getOverrides();
                String stringExtra = intent.getStringExtra("text");
                // Missing text is stored as an empty string, and longer text keeps only its last
                // 32000 characters.
                overrides.put(string, StringSlices.takeLast(stringExtra != null ? stringExtra : "", 32000));
            }
        }
    }
}
