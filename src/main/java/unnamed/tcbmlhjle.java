package unnamed;

/**
 * asSequence of an array under the short name the slot code uses.
 */
public final class tcbmlhjle {
    private tcbmlhjle() {
    }

    public static ElementIterable wvdkeobm(Object[] array) {
        return Sequences.sequenceOf(array);
    }
}
