/*
 * Unchecked exception built either around a cause or around a plain message.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public WrappedException(Throwable wrapped) {
        super(wrapped);
    }

    public WrappedException(String directMessage) {
        super(directMessage);
    }
}
