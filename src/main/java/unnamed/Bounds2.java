/*
 * Declares a range exposing comparable lower and upper bounds and an emptiness check.
 */
package unnamed;

public interface Bounds2 {
    Comparable getLower();
    Comparable getUpper();

    boolean isEmpty();
}
