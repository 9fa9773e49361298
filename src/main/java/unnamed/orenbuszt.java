package unnamed;

/**
 * Holds the shared no-result value under this name; sshnoyf is UnitValue.INSTANCE.
 */
public final class orenbuszt {
    public static final UnitValue sshnoyf = UnitValue.INSTANCE;

    private orenbuszt() {
    }
}
