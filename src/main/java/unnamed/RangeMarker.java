package unnamed;

/**
 * Marker interface that adds nothing to MarkerBase.
 */
public interface RangeMarker extends MarkerBase {
}
