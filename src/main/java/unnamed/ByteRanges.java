/*
 * Array helpers: concatenation of byte or float arrays, range copies that check the end index
 * first, in-place copies through System.arraycopy, fill and sort wrappers, and a list view of an
 * object array. The $default variants use a bit mask to choose which trailing arguments fall back
 * to defaults before they call the full method.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class ByteRanges extends ArrayOps {
   public static byte[] plus(byte[] array, byte[] elements) {
      int length = array.length;
      int elementsLength = elements.length;
      // Result length is the sum of both lengths. For example, {1,2} plus {3} copies {1,2} into a
      // length-3 array and then writes 3 at index 2, which is array.length. A sum past
      // Integer.MAX_VALUE wraps negative, and Arrays.copyOf then throws
      // NegativeArraySizeException.
      byte[] result = Arrays.copyOf(array, length + elementsLength);
      System.arraycopy(elements, 0, result, array.length, elements.length);
      return result;
   }

   public static float[] plus(float[] array, float[] elements) {
      int length = array.length;
      int elementsLength = elements.length;
      float[] result = Arrays.copyOf(array, length + elementsLength);
      System.arraycopy(elements, 0, result, array.length, elements.length);
      return result;
   }

   public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
      // toIndex is handed to RangeChecks.checkToIndex with the length before the copy; any
      // remaining fromIndex checks come from Arrays.copyOfRange.
      RangeChecks.checkToIndex(toIndex, array.length);
      byte[] result = Arrays.copyOfRange(array, fromIndex, toIndex);
      return result;
   }

   public static int[] copyOfRange(int[] array, int fromIndex, int toIndex) {
      RangeChecks.checkToIndex(toIndex, array.length);
      int[] result = Arrays.copyOfRange(array, fromIndex, toIndex);
      return result;
   }

   public static <T> List<T> asList(T[] array) {
      List result = ArrayUtils.toList(array);
      return result;
   }

   public static <T> T[] copyRangeTo(T[] source, T[] destination, int destinationOffset, int startIndex, int endIndex) {
      // Copies endIndex - startIndex elements and returns the same destination. For example,
      // startIndex 2, endIndex 5 and offset 1 move source[2..4] into destination[1..3].
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
      return destination;
   }

   public static byte[] copyRangeTo(byte[] source, byte[] destination, int destinationOffset, int startIndex, int endIndex) {
      System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
      return destination;
   }

   public static <T> T[] copyOfRange(T[] array, int fromIndex, int toIndex) {
      RangeChecks.checkToIndex(toIndex, array.length);
      T[] result = Arrays.copyOfRange(array, fromIndex, toIndex);
      return result;
   }

   // Each set bit in mask replaces the matching argument with its default value.
   public static Object[] copyRangeTo$default(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object ignored) {
      // With mask 12 (bits 4 and 8), destinationOffset is kept and the whole source is copied,
      // from 0 to source.length.
      if ((mask & 2) != 0) {
         destinationOffset = 0;
      }

      if ((mask & 4) != 0) {
         startIndex = 0;
      }

      if ((mask & 8) != 0) {
         endIndex = source.length;
      }

      return copyRangeTo(source, destination, destinationOffset, startIndex, endIndex);
   }

   public static final <T> void fill(T[] array, T element, int fromIndex, int toIndex) {
      Arrays.fill(array, fromIndex, toIndex, element);
   }

   // Each set bit in mask replaces the matching argument with its default value.
   public static void fill$default(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object ignored) {
      // With mask 6, both bounds are replaced, so the whole array is filled.
      if ((mask & 2) != 0) {
         fromIndex = 0;
      }

      if ((mask & 4) != 0) {
         toIndex = array.length;
      }

      fill(array, element, fromIndex, toIndex);
   }

   public static final <T> void sortWith(T[] array, Comparator<? super T> comparator) {
      // Arrays of length 0 or 1 are already in order, so the sort call is skipped.
      if (array.length > 1) {
         Arrays.sort(array, comparator);
      }

   }

   public static final <T> void sortArray(T[] array) {
      if (array.length > 1) {
         Arrays.sort(array);
      }

   }
}
