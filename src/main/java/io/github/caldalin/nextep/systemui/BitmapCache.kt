package io.github.caldalin.nextep.systemui

import android.graphics.Bitmap

/**
 * Access-ordered LRU cache of bitmaps keyed by Int; once more than 7 are held,
 * the eldest entry is dropped and its bitmap recycled.
 */
class BitmapCache : java.util.LinkedHashMap<Int, Bitmap>(8, 0.75f, true) {
  /**
   * The map is access-ordered, so eldest is the least recently used entry. The size is checked
   * after insertion, so the cache holds at most 7.
   */
  public override fun removeEldestEntry(eldest: kotlin.collections.MutableMap.MutableEntry<kotlin.Int, android.graphics.Bitmap>): Boolean {
    val remove = this.size > 7
    // Recycling happens before removal, so a caller still holding this bitmap must not draw it
    // afterwards.
    if (remove) eldest.value.recycle()
    return remove
  }
}
