/*
 * Adapts ExtraFlags.isGestureBlocked to a one-argument function so that BlockedGestureCheck can
 * ask, package by package, whether gestures are blocked.
 */
package unnamed;

public final class GestureBlockedChecker extends DescriptorBase implements Function1 {
    public GestureBlockedChecker(Object p0) {
        super(1, p0, ExtraFlags.class, "isGestureBlocked", "isGestureBlocked(Ljava/lang/String;)Z", 0);
    }

    @Override
    public Object invoke(Object o) {
        return isBlocked((String) o);
    }

    public final Boolean isBlocked(String p0) {
        return ((ExtraFlags) this.receiver).isGestureBlocked(p0);
    }
}
