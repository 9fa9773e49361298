package unnamed;

public final class ArrayHelpers extends ByteRanges {
}
