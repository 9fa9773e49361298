package unnamed;

/**
 * The features a licence key unlocks, one bit each of the key's feature byte, in the order the licence page lists
 * them. A running trial unlocks all of them.
 */
public enum DisplayFeature {
    TIERS(1),
    IMMERSIVE(2),
    VIDEO_TOP(4),
    SCENES(8),
    TITLES(16),
    COMPARE(32);

    public final int mask;

    DisplayFeature(int mask) {
        this.mask = mask;
    }

    public final int getMask() {
        return mask;
    }
}
