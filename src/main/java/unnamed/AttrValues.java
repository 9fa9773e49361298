/*
 * Holds public static int constants, several sharing equal values, and two int arrays, one of two
 * entries and one of seven.
 */
package unnamed;

public abstract class AttrValues {

  /**
   * None of these fields are final, so any code can reassign them at runtime.
   */
  public static int firstValue = 0x00000001;

  public static int zeroValue = 0x00000000;

  public static int secondZeroValue = 0x00000000;

  public static int threeValue = 0x00000003;

  public static int sixValue = 0x00000006;

  public static int fourValue = 0x00000004;

  public static int twoValue = 0x00000002;

  public static int fiveValue = 0x00000005;

  public static int oneValue = 0x00000001;

  public static int[] pairAttrs = {
      0x7f040240,
      0x7f0403ae,
  };

  public static int[] sevenAttrs = {
      0x010100b3,
      0x7f04024c,
      0x7f04024d,
      0x7f04024e,
      0x7f04027b,
      0x7f040284,
      0x7f040285,
  };
}
