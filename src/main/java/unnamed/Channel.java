package unnamed;

/**
 * One-way hand-off of a value to a receiver (a dispatcher, a poster or a remover of posted work).
 */
public interface Channel {
    void submit(Object value);
}
