/*
 * Wraps an action in a ProducerFlow; a null action throws immediately.
 */
package unnamed;

public abstract class FlowFactory {
    public static LazyValue createFlow(Action action) {
        action.getClass();
        return new ProducerFlow(action, null, 2, null);
    }
}
