/*
 * Runs a delegate hook through a recording chain and counts its consecutive failures. At twenty it
 * disables the delegate for good, and from then on calls go straight to the original method. A
 * failure in the original method is rethrown unchanged and is not counted against the delegate.
 */
package unnamed;

import kotlin.jvm.internal.Ref.BooleanRef;
import io.github.libxposed.api.XposedInterface;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CircuitBreakerHooker implements XposedInterface.Hooker {
    public final AtomicBoolean disabled;
    public final XposedInterface.Hooker delegate;
    public final AtomicInteger failureCount;
    public final String featureName;

    public CircuitBreakerHooker(AtomicBoolean disabled, XposedInterface.Hooker delegate, AtomicInteger failureCount, String featureName) {
        this.disabled = disabled;
        this.delegate = delegate;
        this.failureCount = failureCount;
        this.featureName = featureName;
    }

    @Override
    public Object intercept(XposedInterface.Chain proceedChain) {
        try {
            // Once disabled, this hooker never re-enables, so every later call skips the delegate.
            if (this.disabled.get()) {
                return proceedChain.proceed();
            }
            BooleanRef proceeded = new BooleanRef();
            DialogHolder result = new DialogHolder();
            DialogHolder error = new DialogHolder();
            try {
                Object value = this.delegate.intercept(new HookChain(proceedChain, proceeded, error, result));
                // Any success resets the run, so only unbroken failures count toward the
                // threshold.
                this.failureCount.set(0);
                return value;
            } catch (Throwable throwable) {
                // An error recorded by the chain came from the original method, so it is rethrown
                // as is and the counter stays untouched.
                Throwable stickyError = (Throwable) error.value;
                if (stickyError != null) {
                    throw stickyError;
                }
                int failures = this.failureCount.incrementAndGet();
                // The compareAndSet lets only the first caller to reach the threshold log the
                // warning, even when failures race.
                if (CircuitBreaker.isThresholdReached$default(CircuitBreaker.instance, failures, 0, 2, null) && this.disabled.compareAndSet(false, true)) {
                    String str = this.featureName;
                    Logger.instance.warn("hook_circuit_breaker", "Disabled hook feature=" + str + " after " + failures + " consecutive callback failures", throwable);
                }
                // If the delegate already ran the original method, its recorded result is returned
                // so the method does not run twice.
                if (proceeded.element) {
                    return result.value;
                }
                return proceedChain.proceed();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
