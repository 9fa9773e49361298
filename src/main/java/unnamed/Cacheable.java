/*
 * Subinterface of FunctionBase that declares no methods of its own.
 */
package unnamed;

public interface Cacheable extends FunctionBase {
}
