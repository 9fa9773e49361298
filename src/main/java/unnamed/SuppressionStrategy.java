package unnamed;

import java.lang.reflect.Method;

/**
 * Records one exception as suppressed by another. This base looks Throwable.addSuppressed up
 * reflectively and does nothing where it is missing; subclasses call it directly when the platform
 * has it.
 */
public abstract class SuppressionStrategy {
    public void suppress(Throwable cause, Throwable exception) {
        Method addSuppressed = null;
        for (Method method : Throwable.class.getMethods()) {
            if (method.getName().equals("addSuppressed") && method.getParameterCount() == 1) {
                addSuppressed = method;
                break;
            }
        }
        if (addSuppressed != null) {
            try {
                addSuppressed.invoke(cause, exception);
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    /**
     * The random source for this platform: one java.util.Random per thread.
     */
    public kotlin.random.Random createPlatformHelper() {
        return new ThreadLocalRandomHolder();
    }
}
