/*
 * Compares two floats by magnitude, ignoring sign: -3 beats 2.
 */
package unnamed;

public abstract class AbsComparison {
    public static boolean isAbsGreater(float a, float b) {
        return Math.abs(a) > Math.abs(b);
    }
}
