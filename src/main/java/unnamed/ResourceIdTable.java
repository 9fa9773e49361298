/*
 * Holds integer resource identifiers as static fields, each named after its hexadecimal value. The
 * fields are not final, so they are not compile-time constants and can be reassigned at runtime.
 */
package unnamed;

// Resource identifiers, named after their values.
public abstract class ResourceIdTable {
  public static int resource7f0c0003 = 2131492867;

  public static int resource7f0c0012 = 2131492882;

  public static int resource7f0c0019 = 2131492889;

  public static int resource7f0c0018 = 2131492888;

  public static int resource7f0c0002 = 2131492866;

  public static int resource7f0c000b = 2131492875;

  public static int resource7f0c0015 = 2131492885;

  public static int resource7f0c000c = 2131492876;

  public static int resource7f0c0005 = 2131492869;

  public static int resource7f0c0011 = 2131492881;

  public static int resource7f0c0016 = 2131492886;

  public static int resource7f0c000f = 2131492879;

  public static int resource7f0c000d = 2131492877;

  /**
   * This is the only entry outside the run of low identifiers that the other fields cover.
   */
  public static int resource7f0c0068 = 2131492968;

  public static int resource7f0c0010 = 2131492880;

  public static int resource7f0c0000 = 2131492864;

  public static int resource7f0c000e = 2131492878;

  public static int resource7f0c0013 = 2131492883;

  public static int resource7f0c0017 = 2131492887;
}
