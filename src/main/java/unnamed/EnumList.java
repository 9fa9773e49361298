/*
 * Exposes a fixed array of enum constants as a list. Membership and index queries take constant
 * time because each constant's ordinal is used as its position and the slot must hold that same
 * instance.
 */
package unnamed;

import java.io.Serializable;

public final class EnumList extends AbstractListBase implements IndexedAccess, Serializable {
   /**
    * The lookups assume this array is in ordinal order: they read the slot at ordinal() and
    * compare by identity.
    */
   public final Enum[] constants;

   public EnumList(Enum[] constants) {
      super();
      this.constants = constants;
   }

   @Override
   public int getSize() {
      return this.constants.length;
   }

   public boolean containsEnum(Enum element) {
      // Example: with constants {A, B, C}, indexOfEnum(B) reads slot 1, finds B and returns 1. A
      // constant of another enum type whose ordinal slot holds a different object gives false or
      // -1.
      Enum var2 = (Enum)ArrayHelpers.getOrNull(this.constants, element.ordinal());
      return var2 == element;
   }

   public int indexOfEnum(Enum element) {
      int ordinal = element.ordinal();
      Enum var3 = (Enum)ArrayHelpers.getOrNull(this.constants, ordinal);
      return var3 == element?ordinal:-1;
   }

   public int lastIndexOfEnum(Enum element) {
      // Constants are unique, so the last index equals the first
      return this.indexOfEnum(element);
   }

   @Override
   public Enum get(int index) {
      AbstractListBase.Companion.checkElementIndex(index, this.constants.length);
      return this.constants[index];
   }

   @Override
   public final boolean contains(Object element) {
      // A null element fails instanceof, so it yields false here, and -1 in the two index methods,
      // before ordinal() could be called on it.
      return element instanceof Enum?this.containsEnum((Enum)element):false;
   }

   @Override
   public final int indexOf(Object element) {
      return element instanceof Enum?this.indexOfEnum((Enum)element):-1;
   }

   @Override
   public final int lastIndexOf(Object element) {
      return element instanceof Enum?this.lastIndexOfEnum((Enum)element):-1;
   }
}
