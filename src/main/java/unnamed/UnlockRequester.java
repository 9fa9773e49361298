package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the user to look at the licence again when the server says the stored code is not valid: it opens the app's
 * unlock page (MainActivity with page=unlock), at most once per UTC day unless forced.
 */
public final class UnlockRequester {
    public static final String APP_PACKAGE = "io.github.sampledev.panes";

    public final Context context;
    /** True while prompts are held back (nothing is opened, the check is only logged). */
    public final boolean quiet;
    public final Handler handler;
    public final Intent prompt;
    public volatile int lastPromptDay = -1;

    public UnlockRequester(Context context, boolean quiet, Handler handler, Intent prompt) {
        this.context = context;
        this.quiet = quiet;
        this.handler = handler;
        this.prompt = prompt;
    }

    /** Kotlin defaults: bit 2 quiet=false, bit 4 the main-thread handler, bit 8 the unlock page. */
    public UnlockRequester(Context context, boolean quiet, Handler handler, Intent prompt, int mask, Token marker) {
        this(context, (mask & 2) != 0 ? false : quiet,
                (mask & 4) != 0 ? new Handler(Looper.getMainLooper()) : handler,
                (mask & 8) != 0 ? unlockPage() : prompt);
    }

    public static Intent unlockPage() {
        return new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(APP_PACKAGE, "io.github.caldalin.nextep.config.MainActivity"))
                .putExtra("page", "unlock")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Kotlin defaults: bit 4 force=false. */
    public static void scheduleCheck$default(UnlockRequester requester, ReportSource source, int day, boolean force,
            int mask, Object marker) {
        requester.scheduleCheck(source, day, (mask & 4) != 0 ? false : force);
    }

    public final void scheduleCheck(ReportSource source, int day, boolean force) {
        if (!force && lastPromptDay == day) {
            return;
        }
        lastPromptDay = day;
        Logger.instance.info("license", "Unlock check requested source=" + source + " day=" + day);
        if (quiet) {
            return;
        }
        handler.post(() -> {
            try {
                context.startActivity(prompt);
            } catch (Throwable e) {
                Logger.instance.warn("license", "Unlock page not opened", e);
            }
        });
    }
}
