/*
 * Turns a comma-separated list of tile names into a list drawn only from defaultTiles, in that
 * list's order and without repeats. parseTiles keeps the recognized names, expands each one with
 * tilesFor, and falls back to tilesFor(defaultId) when nothing survives.
 */
package unnamed;

public final class QsTileResolver {

  public static final java.util.List defaultTiles = CollectionUtils2.listOf((java.lang.Object[]) new java.lang.String[] {"bottom_left", "bottom_right", "two_finger", "status_bar_swipe"});

  public static final java.util.Set twoFingerTiles = SetFactory.setOf((java.lang.Object[]) new java.lang.String[] {"two_finger_up", "two_finger_down"});

  public static final QsTileResolver INSTANCE = new QsTileResolver();

  /**
   * Example: "two_finger_up,bottom_corner,foo,bottom_left" keeps the first, second and fourth
   * names. These expand to two_finger, bottom_left, bottom_right, bottom_left, and the method
   * returns [bottom_left, bottom_right, two_finger]. A null input, or one with no recognized
   * names, yields tilesFor(defaultId).
   */
  public final java.util.List parseTiles(java.lang.String input, java.lang.String defaultId) {
    java.lang.Iterable parts;
    java.util.Collection allowed;
    if (input != null) {
      parts = StringHelpers.split$default(input, new char[]{','}, false, 0, 6, (java.lang.Object)null);
    } else {
      parts = null;
    }

    if (parts == null) {
      parts = (java.lang.Iterable)CollectionUtils2.emptyList();
    }

    // keep only known tile names
    java.util.Collection recognized = (java.util.Collection)(new java.util.ArrayList());
    java.util.Iterator iterator = parts.iterator();

    java.lang.Object element;
    java.lang.String name;
    while(iterator.hasNext()) {
      element = iterator.next();
      name = (java.lang.String)element;
      if (defaultTiles.contains(name) || Comparisons.areEqual(name, "bottom_corner") || twoFingerTiles.contains(name)) {
        recognized.add(element);
      }
    }

    java.util.Collection expanded = (java.util.Collection)(new java.util.ArrayList());
    iterator = recognized.iterator();

    while(iterator.hasNext()) {
      element = iterator.next();
      java.lang.String tile = (java.lang.String)element;
      ListUtils.addAll(expanded, (java.lang.Iterable)tilesFor(tile));
    }

    // The set drops the repeats that expansion can produce, for example bottom_corner together
    // with bottom_left.
    java.util.Set expandedSet = ListUtils.toSet((java.util.List)expanded);
    // result keeps the order of defaultTiles
    java.util.Collection ordered = (java.util.Collection)(new java.util.ArrayList());
    iterator = defaultTiles.iterator();

    while(iterator.hasNext()) {
      element = iterator.next();
      name = (java.lang.String)element;
      if (expandedSet.contains(name)) {
        ordered.add(element);
      }
    }

    allowed = ordered;
    return allowed.isEmpty() ? INSTANCE.tilesFor(defaultId) : (java.util.List)allowed;
  }

  /**
   * A defaultTiles member maps to itself and a twoFingerTiles member maps to two_finger. Any other
   * id, bottom_corner and unknown names included, maps to bottom_left plus bottom_right.
   */
  public final java.util.List tilesFor(String id) {
    if (ListUtils.contains(defaultTiles, id)) {
      return (java.util.List)AspectTable.singletonList(id);
    } else {
      return ListUtils.contains(twoFingerTiles, id) ? (java.util.List)AspectTable.singletonList("two_finger") : CollectionUtils2.listOf((java.lang.Object[]) new java.lang.String[]{"bottom_left", "bottom_right"});
    }
  }
}
