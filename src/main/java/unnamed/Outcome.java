package unnamed;

/**
 * Result under the name most of the hooks use.
 */
public final class Outcome extends Result {
    private Outcome() {
    }
}
