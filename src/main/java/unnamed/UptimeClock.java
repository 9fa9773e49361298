/*
 * Shared zero-argument callable: sshnoyf returns SystemClock.uptimeMillis, the milliseconds since
 * boot excluding deep sleep, boxed as a Long.
 */
package unnamed;

import android.os.SystemClock;

public final class UptimeClock extends wcgkdry implements gnqsjd {
    public static final UptimeClock INSTANCE = new UptimeClock();

    public UptimeClock() {
        super(0, SystemClock.class, "uptimeMillis", "uptimeMillis()J", 0);
    }

    @Override
       public final Long sshnoyf() {
        return SystemClock.uptimeMillis();
    }
}
