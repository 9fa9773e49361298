package unnamed;

/**
 * Marker interface that adds nothing to kotlin.jvm.internal.markers.KMappedMarker.
 */
public interface RangeMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}
