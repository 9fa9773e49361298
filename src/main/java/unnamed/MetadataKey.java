package unnamed;

/**
 * The meta-data value that marks an entry of InitializationProvider as a component to start (ComponentRegistry).
 */
public final class MetadataKey {
    public static final int COMPONENT_KEY = R.string.androidx_startup;

    private MetadataKey() {
    }
}
