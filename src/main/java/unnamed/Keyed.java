package unnamed;

/**
 * Has a fixed integer key; for AbstractKeyedItem (a suspend lambda) it is the lambda's arity.
 */
public interface Keyed {
    int getKey();
}
