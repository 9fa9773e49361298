/*
 * Interface extending FunctionBase that adds no methods of its own.
 */
package unnamed;

public interface PluginMarker extends FunctionBase {
}
