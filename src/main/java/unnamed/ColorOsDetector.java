package unnamed;

import android.content.Context;

/**
 * Checks whether this app runs as the ColorOS assistant-screen package.
 */
public final class ColorOsDetector {
  public static final ColorOsDetector INSTANCE = new ColorOsDetector();

  /** True when the package resolved by PanesIntentFactory is this app's own package. */
  public final boolean matchesProcessName(Context context) {
    // Compares the package resolved as home with this app's own package name.
    return Equality.sameObject(PanesIntentFactory.INSTANCE.resolveHomePackage(context), context.getPackageName());
  }

  /** True when the running package is the ColorOS Assistant-Screen package. */
  public final boolean isColorOsPackage(Context context) {
    return Equality.sameObject(context.getPackageName(), "com.coloros.assistantscreen");
  }

  /** True when either of the checks above holds. */
  public final boolean isAssistantApp(Context context) {
    // This repeats the package comparison of isColorOsPackage inline rather than calling it.
    return matchesProcessName(context) || Equality.sameObject(context.getPackageName(), "com.coloros.assistantscreen");
  }
}
