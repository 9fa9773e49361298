/*
 * Holds two values of any type, possibly null, and compares, hashes and prints them using both
 * values.
 */
package unnamed;

import java.io.Serializable;

public final class Pair implements Serializable {
   public final Object first;
   public final Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   public final Object getFirst() {
      return this.first;
   }

   public final Object getSecond() {
      return this.second;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Pair)) {
         return false;
      } else {
         Pair pair = (Pair)other;
         if (!Equality.areEqual(this.first, pair.first)) {
            return false;
         } else {
            return Equality.areEqual(this.second, pair.second);
         }
      }
   }

   /**
    * Returns the same value as getSecond, just as component1 matches getFirst.
    */
   public final Object component2() {
      return this.second;
   }

   @Override
   public int hashCode() {
      // Null counts as 0. Example: first null and second "a" give 0 * 31 + 97 = 97.
      return ((this.first == null ? 0 : this.first.hashCode()) * 31) + (this.second == null ? 0 : this.second.hashCode());
   }

   public final Object component1() {
      return this.first;
   }

   @Override
   public String toString() {
      // Example: first 1 and second null print as (1, null).
      return "(" + this.first + ", " + this.second + ')';
   }
}
