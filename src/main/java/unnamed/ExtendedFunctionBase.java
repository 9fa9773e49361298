/*
 * Marker interface extending FunctionBase with no members of its own.
 */
package unnamed;

public interface ExtendedFunctionBase extends FunctionBase {
}
