package unnamed;

import java.util.Iterator;

// Iterable whose iterator wraps the iterator produced by the source function.
public final class SourceIterable implements Iterable, kotlin.jvm.internal.markers.KMappedMarker {
  public final Action source;

  public SourceIterable(Action source) {
    this.source = source;
  }

  @Override
  public Iterator iterator() {
    // Every call invokes the source again, so each iteration starts from a fresh underlying
    // iterator.
    return new MappingIterator((Iterator) source.invoke());
  }
}
