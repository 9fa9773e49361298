package unnamed;

/**
 * Receives one value through invoke(value).
 */
public interface Callback extends Function1 {
}
