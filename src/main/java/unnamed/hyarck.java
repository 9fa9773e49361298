package unnamed;

/**
 * Function of one argument; rissvex(p1) runs it and returns the result.
 */
public interface hyarck extends FunctionBase {
    Object rissvex(Object p1);
}
