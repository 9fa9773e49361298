package unnamed;

/**
 * generateSequence(seed, next) under the short name the slot code uses: the seed, then each next
 * value from the previous one, up to the first null.
 */
public final class omtbxkd {
    private omtbxkd() {
    }

    public static ElementIterable wvdkeobm(Object seed, Function1 nextFunction) {
        return Sequences.generateSeededSequence(seed, nextFunction);
    }
}
