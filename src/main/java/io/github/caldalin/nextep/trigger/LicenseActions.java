package io.github.caldalin.nextep.trigger;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function1;
import unnamed.Logger;
import unnamed.PanesIntentFactory;

/**
 * The app's requests to SystemUI: workspace set/toggle/state, scenes and workbench commands. Each
 * request is an ordered broadcast built by {@link PanesIntentFactory}; the answer, or no answer
 * within {@link #ANSWER_TIMEOUT_MS}, reaches the callback once as a {@link LicenseEvent}.
 */
public final class LicenseActions {

    public static final LicenseActions INSTANCE = new LicenseActions();

    /** The tile, broker and share callers reach the same dispatcher under this name. */
    public static final LicenseActions actions = INSTANCE;

    /** Result code of a request that SystemUI (or a host relaying to it) carried out. */
    public static final int RESULT_ANSWERED = 35301;

    /** Result code of a request that SystemUI received but refused. */
    public static final int RESULT_REFUSED = 35302;

    /** Workspace state after the request, in every answer. */
    public static final String EXTRA_ACTIVE = "io.github.sampledev.panes.extra.WORKSPACE_ACTIVE";

    /** Pane count of the workspace, in state answers. */
    public static final String EXTRA_SLOT_COUNT = "io.github.sampledev.panes.extra.SLOT_COUNT";

    /** A PendingIntent made by the app, so SystemUI can tell the app's requests from others'. */
    public static final String EXTRA_IDENTITY = "io.github.sampledev.panes.extra.APP_IDENTITY";

    public static final long ANSWER_TIMEOUT_MS = 4000L;

    public static final String SYSTEMUI_PACKAGE = "com.android.systemui";

    public final void requestState(Context context, Function1<? super LicenseEvent, ?> callback) {
        send(context, PanesIntentFactory.INSTANCE.createQueryWorkspaceIntent(SYSTEMUI_PACKAGE), callback);
    }

    public final void sendAction(Context context, String key, String value, Function1<? super LicenseEvent, ?> callback) {
        send(context, PanesIntentFactory.INSTANCE.createWorkbenchCommand(key, value), callback);
    }

    /**
     * Asks for the opposite of the published workspace flag, the same flag the home screen
     * observes.
     */
    public final void toggleFromTileOrFallback(Context context, TriggerSource source, Function1<? super LicenseEvent, ?> callback) {
        boolean active = Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_active_v2", 0) == 1;
        setFromPanesOrFallback(context, !active, source, null, callback);
    }

    public final void listenToTileState(Context context, Function1<? super LicenseEvent, ?> callback) {
        requestState(context, callback);
    }

    /**
     * SystemUI first; when it does not answer, the same request goes through the assistant screen
     * and then through the home package, which relay it with their own identity.
     */
    public final void setFromPanesOrFallback(Context context, boolean active, TriggerSource source, Long requestedAt,
            Function1<? super LicenseEvent, ?> callback) {
        Logger.instance.info("trigger", "Set workspace active=" + active + " source=" + source.name());
        Intent direct = PanesIntentFactory.INSTANCE.createSetWorkspaceIntent(SYSTEMUI_PACKAGE, active, source, requestedAt);
        send(context, direct, first -> {
            if (first instanceof LicenseEvent.ActiveState) return callback.invoke(first);
            send(context, PanesIntentFactory.INSTANCE.createSystemUiSetWorkspaceIntent(context, active), second -> {
                if (second instanceof LicenseEvent.ActiveState) return callback.invoke(second);
                Intent home = PanesIntentFactory.INSTANCE.createHomeSetWorkspaceIntent(context, active);
                if (home == null) return callback.invoke(second);
                send(context, home, callback);
                return null;
            });
            return null;
        });
    }

    public final void applySceneFromPanesOrFallback(Context context, String scene, Function1<? super LicenseEvent, ?> callback) {
        sendAction(context, "apply_scene", scene, callback);
    }

    /** Sends one ordered request; the callback runs once on the main thread. */
    public final void send(Context context, Intent intent, Function1<? super LicenseEvent, ?> callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicBoolean done = new AtomicBoolean(false);
        Runnable timeout = () -> deliver(done, callback, LicenseEvent.InactiveState.INSTANCE);
        handler.postDelayed(timeout, ANSWER_TIMEOUT_MS);
        BroadcastReceiver answer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent reply) {
                handler.removeCallbacks(timeout);
                Bundle extras = getResultExtras(true);
                // Only a request carried out counts; a refusal and no responder read alike.
                deliver(done, callback, getResultCode() == RESULT_ANSWERED
                        ? new LicenseEvent.ActiveState(extras, extras.getBoolean(EXTRA_ACTIVE, false))
                        : LicenseEvent.InactiveState.INSTANCE);
            }
        };
        try {
            intent.putExtra(EXTRA_IDENTITY, PendingIntent.getBroadcast(context, 35301,
                    new Intent("io.github.sampledev.panes.action.APP_IDENTITY").setPackage(context.getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE));
            context.sendOrderedBroadcast(intent, null, answer, handler, 0, null, null);
        } catch (Throwable e) {
            Logger.instance.warn("trigger", "Request not sent action=" + intent.getAction(), e);
            handler.removeCallbacks(timeout);
            handler.post(() -> deliver(done, callback, LicenseEvent.InactiveState.INSTANCE));
        }
    }

    public static void deliver(AtomicBoolean done, Function1<? super LicenseEvent, ?> callback, LicenseEvent event) {
        if (done.compareAndSet(false, true)) {
            callback.invoke(event);
        }
    }

    public abstract static class LicenseEvent {

        /** SystemUI answered: the reply extras and whether the workspace is on. */
        public static final class ActiveState extends LicenseEvent {
            public final Bundle extras;
            public final boolean on;

            public ActiveState(Bundle extras, boolean on) {
                this.extras = extras;
                this.on = on;
            }

            public final Bundle getExtras() {
                return extras;
            }

            public final boolean isOn() {
                return on;
            }

            @Override
            public String toString() {
                return "ActiveState(on=" + on + ")";
            }
        }

        /** No answer in time, or the request was refused. */
        public static final class InactiveState extends LicenseEvent {
            public static final InactiveState INSTANCE = new InactiveState();

            @Override
            public String toString() {
                return "InactiveState";
            }
        }
    }

    public static final class TriggerDispatcher {

        public static void dispatch(Context context, Function1<? super LicenseEvent, ?> callback) {
            INSTANCE.requestState(context, callback);
        }

        public static void dispatchAction(Context context, String key, String value, Function1<? super LicenseEvent, ?> callback) {
            INSTANCE.sendAction(context, key, value, callback);
        }
    }
}
