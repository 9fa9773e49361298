package unnamed;

/**
 * Base type with a lazily created shared instance.
 */
public abstract class PanelBase {

    /** Shared instance backing the {@link #getInstance()} accessor. */
    public static PanelBase instance;

    public static PanelBase getInstance() {
        // An instance assigned earlier is kept; otherwise a FallbackPanel is created.
        if (instance == null) {
            instance = new FallbackPanel();
        }
        return instance;
    }
}
