/*
 * Provides one shared breaker that wraps a hook callback in a hooker keeping its own failure
 * counter and disabled flag. It also offers a threshold check that defaults to 20.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CircuitBreaker {
    public static final CircuitBreaker instance = new CircuitBreaker();

    // Uses the default threshold of 20 when bit 2 of the mask is set.
    public static boolean isThresholdReached$default(CircuitBreaker circuitBreaker, int count, int threshold, int mask, Object marker) {
        if ((mask & 2) != 0) {
            threshold = 20;
        }
        return circuitBreaker.isThresholdReached(count, threshold);
    }

    public final boolean isThresholdReached(int count, int threshold) {
        // A threshold of zero or below never trips. For example, count 20 with threshold 20 trips,
        // and count 19 does not.
        return threshold > 0 && count >= threshold;
    }

    /**
     * Each call creates a fresh flag and counter, so every wrapped feature fails and disables on
     * its own.
     */
    public final XposedInterface.Hooker wrapWithCircuitBreaker(String feature, XposedInterface.Hooker delegate) {
        return new CircuitBreakerHooker(new AtomicBoolean(false), delegate, new AtomicInteger(0), feature);
    }
}
