/*
 * Function object that takes three Object arguments and returns an Object.
 */
package unnamed;

public interface Function3 extends FunctionBase {
    Object invoke(Object p1, Object p2, Object p3);
}
