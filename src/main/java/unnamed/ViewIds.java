/*
 * Holds seven int resource ids as static fields. None is final, so readers get whatever value is
 * stored at the time of reading.
 */
package unnamed;

public abstract class ViewIds {
   public static int resIdOne = 2131296381;
   public static int resIdTwo = 2131296368;
   public static int resIdThree = 2131296510;
   public static int resIdFour = 2131296677;
   public static int resIdFive = 2131296448;
   public static int resIdSix = 2131296686;
   public static int resIdSeven = 2131296354;
}
