/*
 * Holds attribute position numbers and attribute id arrays as public static, non-final ints, so
 * any class can reassign them and every later reader sees the change. Only the last group is
 * computed, copied from generated R.styleable positions when the class initializes.
 */
package unnamed;

public abstract class StyleableIds {
  /**
   * The thirteen attrIndex0 fields have no initializer, so Java sets them to 0, matching the digit
   * in their names as the fields below do.
   */
  public static int attrIndex0a;
  public static int attrIndex0b;
  public static int attrIndex0c;
  public static int attrIndex0d;
  public static int attrIndex0e;
  public static int attrIndex0f;
  public static int attrIndex0g;
  public static int attrIndex0h;
  public static int attrIndex0i;
  public static int attrIndex0j;
  public static int attrIndex0k;
  public static int attrIndex0l;
  public static int attrIndex0m;
  /**
   * Each field from here holds the number written in its name, and the trailing letter only
   * separates fields with equal values. The values run from 1 to 21 plus 23, with no field for 22.
   */
  public static int attrIndex10a = 10;
  public static int attrIndex10b = 10;
  public static int attrIndex10c = 10;
  public static int attrIndex11a = 11;
  public static int attrIndex11b = 11;
  public static int attrIndex11c = 11;
  public static int attrIndex12a = 12;
  public static int attrIndex12b = 12;
  public static int attrIndex12c = 12;
  public static int attrIndex13a = 13;
  public static int attrIndex13b = 13;
  public static int attrIndex14a = 14;
  public static int attrIndex14b = 14;
  public static int attrIndex15a = 15;
  public static int attrIndex15b = 15;
  public static int attrIndex16a = 16;
  public static int attrIndex16b = 16;
  public static int attrIndex17a = 17;
  public static int attrIndex18a = 18;
  public static int attrIndex19a = 19;
  public static int attrIndex19b = 19;
  public static int attrIndex1a = 1;
  public static int attrIndex1b = 1;
  public static int attrIndex1c = 1;
  public static int attrIndex1d = 1;
  public static int attrIndex1e = 1;
  public static int attrIndex1f = 1;
  public static int attrIndex1g = 1;
  public static int attrIndex1h = 1;
  public static int attrIndex1i = 1;
  public static int attrIndex1j = 1;
  public static int attrIndex1k = 1;
  public static int attrIndex1l = 1;
  public static int attrIndex20a = 20;
  public static int attrIndex20b = 20;
  public static int attrIndex21a = 21;
  public static int attrIndex21b = 21;
  public static int attrIndex23a = 23;
  public static int attrIndex2a = 2;
  public static int attrIndex2b = 2;
  public static int attrIndex2c = 2;
  public static int attrIndex2d = 2;
  public static int attrIndex2e = 2;
  public static int attrIndex2f = 2;
  public static int attrIndex2g = 2;
  public static int attrIndex2h = 2;
  public static int attrIndex2i = 2;
  public static int attrIndex2j = 2;
  public static int attrIndex3a = 3;
  public static int attrIndex3b = 3;
  public static int attrIndex3c = 3;
  public static int attrIndex3d = 3;
  public static int attrIndex3e = 3;
  public static int attrIndex3f = 3;
  public static int attrIndex3g = 3;
  public static int attrIndex3h = 3;
  public static int attrIndex4a = 4;
  public static int attrIndex4b = 4;
  public static int attrIndex4c = 4;
  public static int attrIndex4d = 4;
  public static int attrIndex4e = 4;
  public static int attrIndex4f = 4;
  public static int attrIndex4g = 4;
  public static int attrIndex5a = 5;
  public static int attrIndex5b = 5;
  public static int attrIndex5c = 5;
  public static int attrIndex5d = 5;
  public static int attrIndex5e = 5;
  public static int attrIndex5f = 5;
  public static int attrIndex6a = 6;
  public static int attrIndex6b = 6;
  public static int attrIndex6c = 6;
  public static int attrIndex6d = 6;
  public static int attrIndex6e = 6;
  public static int attrIndex6f = 6;
  public static int attrIndex6g = 6;
  public static int attrIndex7a = 7;
  public static int attrIndex7b = 7;
  public static int attrIndex7c = 7;
  public static int attrIndex7d = 7;
  public static int attrIndex7e = 7;
  public static int attrIndex8a = 8;
  public static int attrIndex8b = 8;
  public static int attrIndex8c = 8;
  public static int attrIndex8d = 8;
  public static int attrIndex9a = 9;
  public static int attrIndex9b = 9;
  public static int attrIndex9c = 9;
  public static int attrIndex9d = 9;
  /**
   * Every array below lists its ids in ascending order. attrIdListA has 24 entries, so positions 0
   * through 23 cover it, and 23 is the largest index value above.
   */
  public static int[] attrIdListA = {
      16843039, 16843040, 16843840, 2130968652, 2130968677, 2130968678, 2130968679,
      2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130968686, 2130969073,
      2130969253, 2130969254, 2130969255, 2130969388, 2130969390, 2130969391, 2130969395,
      2130969458, 2130969466, 2130969470
  };
  /**
   * attrIdListB has 13 entries, so positions 0 through 12 are in range.
   */
  public static int[] attrIdListB = {
      16843071, 16843072, 2130968723, 2130968724, 2130968725, 2130968727,
      2130968728, 2130968729, 2130968870, 2130968871, 2130968873, 2130968874, 2130968876
  };
  public static int[] attrIdListC = {2130968675, 2130968676};
  /**
   * Holds only the first entry of attrIdListC.
   */
  public static int[] attrIdListD = {2130968675};
  /**
   * Seven entries that end with four consecutive ids.
   */
  public static int[] attrIdListE = {16843296, 16843916, 2130968953, 2130969482, 2130969483, 2130969484, 2130969485};
  /**
   * 22 entries. 2130969458 and 2130969466 also appear in attrIdListA, attrIdListG, attrIdListJ and
   * attrIdListO.
   */
  public static int[] attrIdListF = {
      16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
      2130968652, 2130968653, 2130968887, 2130968961, 2130969097, 2130969099, 2130969100, 2130969101,
      2130969103, 2130969104, 2130969442, 2130969458, 2130969466, 2130969521, 2130969522, 2130969667
  };
  /**
   * 13 entries; its first id, 16843237, also appears in attrIdListF.
   */
  public static int[] attrIdListG = {
      16843237, 2130968726, 2130968739, 2130968741,
      2130968742, 2130968743, 2130968744, 2130969442, 2130969458, 2130969466, 2130969512, 2130969521, 2130969522
  };
  /**
   * 11 entries; attrIdListI repeats its sixth and last ids.
   */
  public static int[] attrIdListH = {
      16843015, 2130968712, 2130968714, 2130968716, 2130968717,
      2130968721, 2130968731, 2130968746, 2130968978, 2130968985, 2130969703
  };
  public static int[] attrIdListI = {2130968721, 2130969703};
  public static int[] attrIdListJ = {2130969458, 2130969466};
  /**
   * attrIdListK and attrIdListL differ only in their first entry, and attrIdListL's first entry
   * also opens attrIdListP.
   */
  public static int[] attrIdListK = {16843958, 16844159, 2130969230};
  public static int[] attrIdListL = {16842804, 16844159, 2130969230};
  public static int[] attrIdListM = {2130968682};
  /**
   * Ten ids that skip 2130968887, an id found in attrIdListF.
   */
  public static int[] attrIdListN = {
      2130968882, 2130968883, 2130968884, 2130968885,
      2130968886, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892
  };
  /**
   * Opens with the same five ids as attrIdListA, and its last two ids also appear in attrIdListA.
   */
  public static int[] attrIdListO = {16843039, 16843040, 16843840, 2130968652, 2130968677, 2130968881, 2130969458, 2130969466};
  public static int[] attrIdListP = {16842804, 2130968975, 2130968976};
  /**
   * Positions in R.styleable.MaterialButton, read by ButtonBackgroundHelper.
   */
  public static int background = R.styleable.MaterialButton_android_background;
  /**
   * Like background, each field here copies its R.styleable value once, during class
   * initialization, instead of holding a literal.
   */
  public static int insetLeft = R.styleable.MaterialButton_android_insetLeft;
  public static int insetRight = R.styleable.MaterialButton_android_insetRight;
  public static int insetTop = R.styleable.MaterialButton_android_insetTop;
  public static int insetBottom = R.styleable.MaterialButton_android_insetBottom;
  public static int checkable = R.styleable.MaterialButton_android_checkable;
  public static int backgroundTint = R.styleable.MaterialButton_backgroundTint;
  public static int backgroundTintMode = R.styleable.MaterialButton_backgroundTintMode;
  public static int cornerRadius = R.styleable.MaterialButton_cornerRadius;
  public static int elevation = R.styleable.MaterialButton_elevation;
  public static int rippleColor = R.styleable.MaterialButton_rippleColor;
  public static int strokeColor = R.styleable.MaterialButton_strokeColor;
  public static int strokeWidth = R.styleable.MaterialButton_strokeWidth;
  public static int shadowEnabled = R.styleable.MaterialButton_shadowEnabled;
}
