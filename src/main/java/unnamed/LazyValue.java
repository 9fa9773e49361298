package unnamed;

/**
 * Value computed on first use: getValue() computes it once, isInitialized() tells whether it has been.
 */
public interface LazyValue extends kotlin.Lazy {
}
