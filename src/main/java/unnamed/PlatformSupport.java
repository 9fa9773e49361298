package unnamed;

/**
 * The platform's way of recording suppressed exceptions, chosen by SDK level.
 */
public final class PlatformSupport {
    public static final PlatformSupport INSTANCE = new PlatformSupport();

    private final SuppressionStrategy strategy = new SuppressingExceptionHandler() {
    };

    private PlatformSupport() {
    }

    public final void addSuppressed(Throwable cause, Throwable exception) {
        this.strategy.suppress(cause, exception);
    }
}
