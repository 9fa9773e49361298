/*
 * Sorts SceneEditor.AppChoice items by their labels lowercased with Locale.ROOT, so ordering
 * ignores letter case and the device language.
 */
package io.github.caldalin.nextep.config;

import java.util.Comparator;
import java.util.Locale;

import unnamed.Comparisons;

public final class LabelSortComparator implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    return Comparisons.compareStrings(((SceneEditor.AppChoice) a).getLabel().toLowerCase(Locale.ROOT),
        ((SceneEditor.AppChoice) b).getLabel().toLowerCase(Locale.ROOT));
  }
}
