/*
 * Accepts Panes control broadcasts and forwards them to LicenseActions.actions, using goAsync to
 * keep the broadcast open until the forwarded request calls back. Set requests are honoured only
 * when ordered. Toggle requests are tagged as the status-bar gesture. Scene requests need a
 * non-blank scene name. Paths that do not forward call result.finish themselves, while forwarded
 * paths rely on the shared finish callback, which logs the result and then finishes.
 */
package io.github.caldalin.nextep.trigger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import unnamed.EventCallback;
import unnamed.Logger;
import unnamed.StringRes;
import unnamed.UnitValue;
import kotlin.text.StringsKt;

/**
 * Relays Panes control intents into NeXtep's trigger dispatcher.
 */
public final class WorkspaceControlBrokerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean ordered = isOrderedBroadcast();
        // goAsync lets the work outlive onReceive, so every branch must finish this PendingResult
        // exactly once or the broadcast stays pending.
        PendingResult result = goAsync();
        EventCallback finish = event -> {
            Logger.instance.info(
                    "trigger_broker",
                    "SystemUI request completed result=" + event
            );
            result.finish();
            return UnitValue.INSTANCE;
        };

        String action = intent.getAction();
        // An intent with no action cannot match any case, so the broadcast is closed at once.
        if (action == null) {
            result.finish();
            return;
        }
        switch (action) {
            case "io.github.sampledev.panes.action.HOST_SET_REQUEST":
                // Only ordered broadcasts are accepted for set requests
                if (!ordered) {
                    Logger.instance.info("trigger_broker", "Ignored a relayed set request");
                    result.finish();
                    return;
                }
                boolean requestedActive = intent.getBooleanExtra(
                        "io.github.sampledev.panes.extra.REQUESTED_ACTIVE", false);
                // -1 marks a missing timestamp: any non-negative value is boxed, and a negative or
                // absent value becomes null.
                long requestedAt = intent.getLongExtra("io.github.sampledev.panes.extra.REQUESTED_AT", -1L);
                LicenseActions.actions.setFromPanesOrFallback(
                        context,
                        requestedActive,
                        TriggerSource.SYSTEM_RECOVERY,
                        requestedAt >= 0L ? Long.valueOf(requestedAt) : null,
                        finish
                );
                return;
            case "io.github.sampledev.panes.action.HOST_TOGGLE_REQUEST":
                LicenseActions.actions.toggleFromTileOrFallback(
                        context, TriggerSource.TOP_RIGHT_STATUS_BAR_GESTURE, finish);
                return;
            case "io.github.sampledev.panes.action.HOST_SCENE_REQUEST":
                String scene = intent.getStringExtra("io.github.sampledev.panes.extra.SCENE");
                // A whitespace-only name such as a few spaces becomes null, so it finishes the
                // same way as a missing extra.
                if (scene == null || StringsKt.isBlank(scene)) scene = null;
                if (scene == null) {
                    result.finish();
                    return;
                }
                // scene is reassigned above, so this effectively final copy is what the lambda can
                // capture.
                final String selectedScene = scene;
                LicenseActions.actions.applySceneFromPanesOrFallback(
                        context,
                        selectedScene,
                        event -> {
                            // Any result other than ActiveState shows a long toast, and finish
                            // still runs afterwards so the broadcast completes.
                            if (!(event instanceof LicenseActions.LicenseEvent.ActiveState)) {
                                android.widget.Toast.makeText(
                                        context,
                                        StringRes.requestIgnoredMessage,
                                        android.widget.Toast.LENGTH_LONG
                                ).show();
                            }
                            finish.accept(event);
                            return UnitValue.INSTANCE;
                        }
                );
                return;
            default:
                // Unrecognised actions are closed without being forwarded.
                result.finish();
        }
    }
}
