package unnamed;

public final class ArrayUtils3 extends ByteRanges {
}
