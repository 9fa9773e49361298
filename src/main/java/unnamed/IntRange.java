/*
 * Integer range that is empty when lower exceeds upper. Equality and hashing treat every empty
 * range as a single value, while non-empty ranges compare by both bounds. The shared EMPTY
 * instance (1..0) can be reached statically or through Companion. The boxed getters expose the
 * bounds for Bounds2.
 */
package unnamed;

public final class IntRange extends VersionRange implements Bounds2 {

    public static final Companion companion = new Companion(null);

    public IntRange(int i, int i2) {
        super(i, i2, 1);
    }

    public static final IntRange EMPTY = new IntRange(1, 0);

    public static final IntRange getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntRange)) {
            return false;
        }
        // Two empty ranges skip the bound check and return true whatever their bounds, so 5..2
        // equals 1..0; otherwise both bounds must match.
        if (!isEmpty() || !((IntRange) obj).isEmpty()) {
            IntRange intRange = (IntRange) obj;
            if (lowerValue() != intRange.lowerValue() || upperValue() != intRange.upperValue()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The constant -1 keeps all empty ranges hashing alike, matching equals; 2..3 hashes to
        // 2*31+3 = 65.
        if (isEmpty()) {
            return -1;
        }
        return (lowerValue() * 31) + upperValue();
    }

    @Override
    public Integer getLower() {
        return lowerValue();
    }

    @Override
    public Integer getUpper() {
        return upperValue();
    }

    @Override
    public boolean isEmpty() {
        return lowerValue() > upperValue();
    }

    @Override
    public String toString() {
        return lowerValue() + ".." + upperValue();
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(Token token) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.getEmpty();
        }

    }
}
