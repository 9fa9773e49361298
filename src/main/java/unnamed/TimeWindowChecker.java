/*
 * Checks whether a timestamp falls within a trailing window ending at now.
 */
package unnamed;

public final class TimeWindowChecker {
    public static final TimeWindowChecker INSTANCE = new TimeWindowChecker();

    public final boolean isWithinWindow(long timestampMs, long now, long windowMs) {
        // Non-positive and future timestamps fail, and the bound is inclusive. For example,
        // timestamp 1000 with now 31000 and window 30000 gives true.
        return timestampMs > 0 && now >= timestampMs && now - timestampMs <= windowMs;
    }

    public static boolean isWithinWindow$default(TimeWindowChecker timeWindowChecker, long j, long j2, long j3, int i2, Object obj) {
        // When bit 4 of the mask is set, the window defaults to 30000 ms.
        if ((i2 & 4) != 0) {
            j3 = 30000;
        }
        return timeWindowChecker.isWithinWindow(j, j2, j3);
    }
}
