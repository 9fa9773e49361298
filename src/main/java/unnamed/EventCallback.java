package unnamed;

/**
 * One-argument callback whose method is accept; it is also a Function1, so it can be handed to
 * code that invokes it.
 */
public interface EventCallback extends Function1 {
    Object accept(Object event);

    @Override
    default Object invoke(Object event) {
        return accept(event);
    }
}
