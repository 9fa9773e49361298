package unnamed;

/**
 * Marker for function values; the Kotlin function marker under this name.
 */
public interface FunctionBase extends kotlin.Function {
}
