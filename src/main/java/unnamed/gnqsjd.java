package unnamed;

/**
 * Function of no arguments; sshnoyf() runs it and returns the result.
 */
public interface gnqsjd extends FunctionBase {
    Object sshnoyf();
}
