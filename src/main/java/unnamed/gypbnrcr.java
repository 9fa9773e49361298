package unnamed;

/**
 * Sequence operations under the short names the slot code uses: goynluu is firstOrNull, jdjhntx is
 * mapNotNull, ialncpf is flatMap (each element mapped to a sequence, the sequences joined in order).
 */
public final class gypbnrcr {
    private gypbnrcr() {
    }

    public static Object goynluu(ElementIterable sequence) {
        return SequenceOps.firstOrNull(sequence);
    }

    public static ElementIterable jdjhntx(ElementIterable sequence, Function1 transform) {
        return SequenceOps.mapNotNull(sequence, transform);
    }

    public static ElementIterable ialncpf(ElementIterable sequence, Function1 transform) {
        return SequenceOps.map(sequence, transform);
    }
}
