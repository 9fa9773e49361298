/*
 * An unchecked exception that carries only a message.
 */
package unnamed;

public final class RuntimeMessageException extends RuntimeException {
    public RuntimeMessageException(String str) {
        super(str);
    }
}
