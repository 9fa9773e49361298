package unnamed;

/**
 * Receives a result through invoke(result).
 */
public interface ResultCallback extends Function1 {
}
