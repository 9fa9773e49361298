package unnamed;

/**
 * The bottom-corner machine's default settings, the same ones its own defaulting constructor takes: the corners are
 * recognised on a rotated (landscape) display too.
 */
public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();

    private Defaults() {
    }

    public final boolean defaultConfig() {
        return true;
    }
}
