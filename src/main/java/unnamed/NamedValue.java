/*
 * Contract for an object that exposes a name, a value, and whether it is empty.
 */
package unnamed;

public interface NamedValue {
    Object getValue();

    boolean isEmpty();

    String getName();
}
