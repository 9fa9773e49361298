package unnamed;

/**
 * Receives the result of one asynchronous sample of a slot's output (a flag, luma samples or a summary).
 */
public interface SampleCallback {
    void complete(Object value);
}
