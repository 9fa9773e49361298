package unnamed;

/**
 * Function of one argument: invoke(p1) returns the result.
 */
public interface Function1 extends kotlin.jvm.functions.Function1, FunctionBase {
}
