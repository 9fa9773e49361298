/*
 * Returns the given hooker wrapped by the shared CircuitBreaker under the given tag.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

public abstract class HookFactory {
    public static XposedInterface.Hooker hook(String tag, XposedInterface.Hooker hooker) {
        return CircuitBreaker.instance.wrapWithCircuitBreaker(tag, hooker);
    }
}
