package unnamed;

/**
 * Holds deferred releases back right after a quick return to the desktop, when the presented
 * task may come straight back; the hold and its end are logged once each.
 */
public final class TransitionGate {
    public boolean holding;

    public final boolean allowRelease(boolean quickTap, Function1 log) {
        if (quickTap) {
            if (!holding) {
                holding = true;
                log.invoke("held after a quick return to the desktop");
            }
            return false;
        }
        if (holding) {
            holding = false;
            log.invoke("resumed");
        }
        return true;
    }
}
