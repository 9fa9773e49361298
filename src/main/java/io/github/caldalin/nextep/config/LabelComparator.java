/*
 * Orders SceneEditor.AppChoice objects by label, ignoring case through a locale-neutral lowercase,
 * for sorting lists of app choices.
 */
package io.github.caldalin.nextep.config;

import java.util.Comparator;
import java.util.Locale;

import unnamed.Comparisons;

public final class LabelComparator implements Comparator {
  @Override
  public final int compare(Object t, Object t2) {
    return Comparisons.compareStrings(((SceneEditor.AppChoice) t).getLabel().toLowerCase(Locale.ROOT),
        ((SceneEditor.AppChoice) t2).getLabel().toLowerCase(Locale.ROOT));
  }
}
