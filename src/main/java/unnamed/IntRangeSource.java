package unnamed;

/**
 * A sequence that can shorten itself to its first count elements without wrapping.
 */
public interface IntRangeSource {
    ElementIterable slice(int count);
}
