/*
 * Provides a static helper that combines two booleans with a non-short-circuit logical AND.
 */
package unnamed;

public abstract class ConfigSource {
   public static final boolean and(boolean value, boolean other) {
      return value & other;
   }
}
