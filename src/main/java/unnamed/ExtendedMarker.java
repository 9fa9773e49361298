package unnamed;

/**
 * Marker interface that adds no members to FunctionMarker.
 */
public interface ExtendedMarker extends FunctionMarker {
}
