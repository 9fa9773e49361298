package unnamed;

public final class ArrayIterables extends ByteRanges {
}
