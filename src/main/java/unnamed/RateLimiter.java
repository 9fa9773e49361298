/*
 * Gates events under one lock: tryAcquire accepts only when now is at least minInterval past the
 * time given to setLastEventTime and at least minGap past the last acceptance, and returns the
 * time since that event, or 0 on rejection.
 */
package unnamed;

public final class RateLimiter {
    public final long minInterval;
    public final long minGap;
    public final Object lock;
    public long lastEventTime;
    public long lastAcceptedTime;

    /**
     * Bit 1 of mask defaults minInterval to 1000 and bit 2 defaults minGap to 10000.
     */
    public RateLimiter(long minInterval, long minGap, int mask, Token marker) {
        this((mask & 1) != 0 ? 1000L : minInterval, (mask & 2) != 0 ? 10000L : minGap);
    }

    public RateLimiter(long minInterval, long minGap) {
        this.minInterval = minInterval;
        this.minGap = minGap;
        this.lock = new Object();
        this.lastAcceptedTime = Long.MIN_VALUE;
    }

    public final long tryAcquire(long now) {
        long dt;
        synchronized (this.lock) {
            long minInterval = this.minInterval;
            long length = this.minGap;
            long dt2 = now - this.lastEventTime;
            // The MIN_VALUE sentinel skips the gap test on first use, where its subtraction would
            // overflow. With the defaults and last event 0, now 1500 returns 1500, and a later now
            // 5000 returns 0 because 3500 < 10000.
            if (dt2 >= minInterval && (this.lastAcceptedTime == Long.MIN_VALUE || now - this.lastAcceptedTime >= length)) {
                this.lastAcceptedTime = now;
                dt = dt2;
            } else {
                dt = 0;
            }
        }
        return dt;
    }

    public final void setLastEventTime(long v) {
        synchronized (this.lock) {
            this.lastEventTime = v;
            UnitValue unit = UnitValue.INSTANCE;
        }
    }
}
