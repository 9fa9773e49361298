package unnamed;

/** Remembers the down time of the last touch that a SystemUI gesture monitor claimed (pilfered) from the apps. */
public final class GestureClock {
    public static final GestureClock INSTANCE = new GestureClock();
    public volatile long lastClaimedDownTime = -1L;

    public final void markClaimed(long downTime) {
        lastClaimedDownTime = downTime;
    }
}
