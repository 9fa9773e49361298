/*
 * Abstract base with no members, used as the Key constructor's parameter type.
 */
package unnamed;

public abstract class Token {
}
