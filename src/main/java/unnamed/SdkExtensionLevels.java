/*
 * Reads SdkExtensions.getExtensionVersion once for each of four fixed arguments and caches the
 * results in static constants. The nested Versions class holds these and the outer class copies
 * them. Both availability checks return true unconditionally.
 */
package unnamed;

import android.os.ext.SdkExtensions;

public abstract class SdkExtensionLevels {
  public static final int ext30 = Versions.version30;
  public static final int ext31 = Versions.version31;
  public static final int ext33 = Versions.version33;
  public static final int extAdServices = Versions.adServicesVersion;

  public static boolean isAvailable() {
    return true;
  }

  public static boolean isBackportSupported() {
    return true;
  }

  public abstract static class Versions {
    /**
     * These calls run when Versions is initialized, which happens as SdkExtensionLevels
     * initializes its copies.
     */
    public static final int version30 = SdkExtensions.getExtensionVersion(30);
    public static final int version31 = SdkExtensions.getExtensionVersion(31);
    public static final int version33 = SdkExtensions.getExtensionVersion(33);
    public static final int adServicesVersion = SdkExtensions.getExtensionVersion(1_000_000);
  }
}
