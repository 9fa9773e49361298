/*
 * Orders two objects by their own compareTo after casting both to Comparable. reversed returns a
 * separate singleton instead of wrapping this one.
 */
package unnamed;

import java.util.Comparator;

public final class NaturalComparator implements Comparator {
    public static final NaturalComparator instance = new NaturalComparator();

    @Override
    public int compare(Object first, Object second) {
        Comparable left = (Comparable)first;
        Comparable right = (Comparable)second;
        return this.compareNatural(left, right);
    }

    @Override
    public final Comparator reversed() {
       return ReverseNaturalComparator.INSTANCE;
    }

   public int compareNatural(Comparable a, Comparable b) {
      // Null arguments throw NullPointerException here, and non-Comparable arguments have already
      // failed the casts in compare.
      a.getClass();
      b.getClass();
      return a.compareTo(b);
   }
}
