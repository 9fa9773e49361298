package unnamed;

/**
 * Marker interface that adds no members to kotlin.jvm.internal.markers.KMappedMarker.
 */
public interface ExtendedMarker extends kotlin.jvm.internal.markers.KMappedMarker {
}
