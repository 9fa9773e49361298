/*
 * Holds two more non-final static int resource ids, in the same form as ViewIds.
 */
package unnamed;

public abstract class ViewIdsExtra {
   public static int resIdOne = 2131296680;
   public static int resIdTwo = 2131296586;
}
