package unnamed;

/**
 * Three values taken together under a lock and read back after leaving it.
 */
public final class HoldSnapshot {
    public final Object first;
    public final Object second;
    public final Object third;

    public HoldSnapshot(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final Object component1() {
        return first;
    }

    public final Object component2() {
        return second;
    }

    public final Object component3() {
        return third;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
