package unnamed;

/**
 * Function taking no arguments: invoke() returns the result.
 */
public interface Function0 extends kotlin.jvm.functions.Function0, FunctionBase {
}
