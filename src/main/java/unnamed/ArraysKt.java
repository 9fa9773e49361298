package unnamed;

public final class ArraysKt extends ByteRanges {
}
