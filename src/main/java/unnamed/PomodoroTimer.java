/*
 * Counts down alternating focus and break phases, and time elapses only while pausedAt holds a
 * start instant. togglePause either starts the clock or folds the elapsed span into
 * remainingMillis. advancePhase switches phase once a running countdown reaches zero. A finished
 * focus starts the break running, while a finished break leaves the next focus stopped.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Locale;

public final class PomodoroTimer {
    public static final Companion Companion = new Companion(null);
    public static final long FOCUS_DURATION = 1500000; // 25 min
    public static final long BREAK_DURATION = 300000;  // 5 min
    
    public long remainingMillis = FOCUS_DURATION;
    public Long pausedAt = null;
    public boolean onBreak = false;

    public final long getRemainingMillis(long now) {
        // Clamped at zero so an overdue phase reads 00:00.
        return MathUtils.max(remainingMillis - (pausedAt != null ? (now - pausedAt.longValue()) : 0L), 0L);
    }

    public final void togglePause(long now) {
        if (pausedAt == null) {
            pausedAt = Long.valueOf(now);
            return;
        }
        remainingMillis -= (now - pausedAt.longValue());
        pausedAt = null;
    }

    public final boolean advancePhase(long now) {
        // A stopped timer never advances, even when no time remains.
        if (pausedAt == null || remainingMillis - (now - pausedAt.longValue()) > 0) {
            return false;
        }
        if (onBreak) {
            onBreak = false;
            remainingMillis = FOCUS_DURATION;
            pausedAt = null;
        } else {
            onBreak = true;
            remainingMillis = BREAK_DURATION;
            pausedAt = Long.valueOf(now);
        }
        return true;
    }

    public static String formatRemaining$default(PomodoroTimer pomodoroTimer, long now, int mask, Object marker) {
        // Bit 1 of mask substitutes the current elapsed-realtime clock for now.
        if ((mask & 1) != 0) {
            now = SystemClock.elapsedRealtime();
        }
        return pomodoroTimer.formatRemaining(now);
    }

    public final String formatRemaining(long now) {
        // Rounds up to whole seconds: 1001 ms shows as 00:02 and 0 ms as 00:00.
        long seconds = (getRemainingMillis(now) + 999L) / 1000L;
        String icon = onBreak ? "☕" : "🍅";
        return String.format(Locale.US, icon + " %02d:%02d", new Object[]{Long.valueOf(seconds / 60), Long.valueOf(seconds % 60)});
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token marker) {
            this();
        }
    }
}
