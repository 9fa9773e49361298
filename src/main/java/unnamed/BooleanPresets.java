/*
 * Holds one boolean fixed at construction, defaulting to false, plus three shared small int array
 * constants.
 */
package unnamed;

public final class BooleanPresets extends PresetBase {

    public BooleanPresets() {
        this(false);
    }

    public BooleanPresets(boolean flag) {
        this.flag = flag;
    }

    public static final int[] ONE = {1};
    public static final int[] ONE_ZERO = {1, 0};
    public static final int[] ZERO = {0};

    public final boolean flag;
}
