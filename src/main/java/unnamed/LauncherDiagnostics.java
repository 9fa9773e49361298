/*
 * Collects diagnostic text from the home launcher, and optionally from the assistant screen
 * process, through ordered broadcasts, and also answers such queries inside a hooked process. A
 * query carries a PendingIntent identity, and a responder appends its log tail only when SystemUI
 * created that identity. The caller's result comes from DiagnosticsReceiver, an 800 ms timeout or
 * a send failure. A shared BooleanRef lets only the first of these reach the callback.
 * requestDiagnostics chains a launcher query with an optional assistant query.
 */
package unnamed;

import kotlin.jvm.internal.Ref.BooleanRef;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class LauncherDiagnostics {

    public static final LauncherDiagnostics INSTANCE = new LauncherDiagnostics();

    /**
     * When no home package resolves, the callback gets null at once and no broadcast is sent.
     */
    public final void queryHome(Context ctx, ResultCallback callback) {
        ctx.getClass();
        callback.getClass();
        String pkg = PanesIntentFactory.INSTANCE.resolveHomePackage(ctx);
        if (pkg == null) {
            callback.invoke((String) null);
        } else {
            queryPackage(ctx, pkg, callback);
        }
    }

    public final void queryPackage(Context ctx, String pkg, final ResultCallback callback) {
        // The timeout and the receiver's onReceive both run on the main looper, so the done flag
        // is read and set from a single thread.
        Handler handler = new Handler(Looper.getMainLooper());
        final BooleanRef done = new BooleanRef();
        // The identity PendingIntent's creator package is what handleResult checks.
        // FLAG_UPDATE_CURRENT with request code 35201 reuses the same PendingIntent across
        // repeated queries.
        final PendingIntent pending = PendingIntent.getBroadcast(ctx, 35201,
                new Intent("io.github.sampledev.panes.action.QUERY_LAUNCHER_DIAGNOSTICS")
                        .setPackage("com.android.systemui"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // After 800 ms, null is delivered unless a result has already arrived, and any later reply
        // is then dropped.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() { LauncherDiagnostics.deliverEmpty(done, callback); }
        }, 800L);
        Object sent;
        try {
            Intent send = new Intent("io.github.sampledev.panes.action.QUERY_LAUNCHER_DIAGNOSTICS")
                    .setPackage(pkg).putExtra("systemui_identity", pending);
            // Starting with result code 0 and no extras means the result holds no events until
            // some responder sets code 35201.
            ctx.sendOrderedBroadcast(send, null, new DiagnosticsReceiver(done, callback), handler, 0, null, null);
            sent = Result.wrap(UnitValue.INSTANCE);
        } catch (Throwable th) {
            Object failure = Result.wrap(ResultUtils.wrapFailure(th));
            sent = failure;
        }
        // A send failure delivers null at once rather than waiting for the timeout, which then
        // finds done already set.
        Throwable ignored = Result.exceptionOrNull(sent);
        if (ignored != null) {
            deliverOnce(done, callback, null);
        }
    }

    public static final void deliver(BooleanRef done, ResultCallback callback, String result) {
        deliverOnce(done, callback, result);
    }

    /**
     * The first call sets done and invokes the callback; every later call for the same query
     * returns without doing anything.
     */
    public static final void deliverOnce(BooleanRef done, ResultCallback callback, String result) {
        if (done.element) return;
        done.element = true;
        callback.invoke(result);
    }

    public static void deliverEmpty(BooleanRef done, ResultCallback callback) {
        deliverOnce(done, callback, null);
    }

    public final void requestDiagnostics(final Context ctx, final ResultCallback callback) {
        ctx.getClass();
        callback.getClass();
        queryHome(ctx, launcherEvents -> LauncherDiagnostics.queryLauncherDiagnostics(ctx, callback, (String) launcherEvents));
    }

    /**
     * When refreshEnabled is false, the launcher events pass through unchanged, possibly as null.
     * Otherwise the assistant process is queried and its answer is appended.
     */
    public static UnitValue queryLauncherDiagnostics(Context ctx, ResultCallback callback, String launcherEvents) {
        if (!TouchDiagnostics.instance.refreshEnabled(ctx)) {
            callback.invoke(launcherEvents);
        } else {
            LauncherDiagnostics.INSTANCE.queryPackage(ctx, "com.coloros.assistantscreen",
                    availability -> LauncherDiagnostics.buildDiagnostics(callback, launcherEvents, (String) availability));
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Example: launcher events "A" with no assistant reply produce "A\n--- assistant process\nno
     * diagnostic responder".
     */
    public static UnitValue buildDiagnostics(ResultCallback callback, String launcherEvents, String availability) {
        if (availability == null) {
            availability = "no diagnostic responder";
        }
        callback.invoke(ListUtils.joinToString$default(
                CollectionUtils2.listOf(new String[]{launcherEvents, "--- assistant process\n".concat(availability)}),
                "\n", null, null, 0, null, null, 62, null));
        return UnitValue.INSTANCE;
    }

    // Bit 4 of mask means phoneScalesDesktop was omitted and defaults to false.
    public static void handleResult$default(LauncherDiagnostics diagnostics, BroadcastReceiver receiver, Intent intent,
            boolean phoneScalesDesktop, int mask, Object unused) {
        diagnostics.handleResult(receiver, intent, (mask & 4) != 0 ? false : phoneScalesDesktop);
    }

    /** Appends this process's diagnostics to an ordered query broadcast, but only when its
     *  systemui_identity was created by SystemUI. */
    public final void handleResult(BroadcastReceiver receiver, Intent intent, boolean phoneScalesDesktop) {
        receiver.getClass();
        intent.getClass();
        // Only an ordered broadcast carries a result that later receivers can extend, so
        // non-ordered deliveries are ignored.
        if (!receiver.isOrderedBroadcast()) return;
        PendingIntent identity = (PendingIntent) intent.getParcelableExtra("systemui_identity", PendingIntent.class);
        String creator = identity != null ? identity.getCreatorPackage() : null;
        // A query whose identity was not created by SystemUI leaves the result untouched.
        if (!Util.areEqual(creator, "com.android.systemui")) return;
        BaseBundle ext = receiver.getResultExtras(false);
        String sysTrail = ext != null ? ext.getString("events") : null;
        // An earlier responder's text is kept only if that responder set code 35201. Otherwise
        // this process starts the trail.
        if (sysTrail == null || receiver.getResultCode() != 35201) {
            sysTrail = null;
        }
        // Up to 400 log entries are appended: the last lines of the whole log.
        List lastEntries = ListUtils.takeLast(kotlin.text.StringsKt.lines(Logger.instance.allEntries()), 400);
        String debugTrail = ListUtils.joinToString$default(lastEntries, "\n", null, null, 0, null, null, 62, null);
        TouchDiagnostics td = TouchDiagnostics.instance;
        // Window roots are added only while touch diagnostics refresh is enabled.
        String windowRoots = td.refreshEnabled(null) ? HookSettings.instance.describeWindowRoots() : null;
        // Code 35201 tells later responders and DiagnosticsReceiver that the extras hold a valid
        // events trail.
        receiver.setResultCode(35201);
        Bundle nextExtras = new Bundle();
        // Parts go in this order: the earlier trail, the desktop-scaling marker when
        // phoneScalesDesktop is true, this process's log tail, then window roots.
        nextExtras.putString("events", ListUtils.joinToString$default(
                CollectionUtils2.listOf(new String[]{sysTrail,
                        phoneScalesDesktop ? "NeXtepLauncherScalesDesktop" : null,
                        debugTrail, windowRoots}),
                "\n--- next responder\n", null, null, 0, null, null, 62, null));
        receiver.setResultExtras(nextExtras);
    }
}
