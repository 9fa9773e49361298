/*
 * Adds a single four-argument invokeMethod to FunctionBase, declared to throw the checked
 * exceptions of reflective lookup, access, instantiation and invocation.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public interface MethodInvoker extends FunctionBase {
    Object invokeMethod(Object object, Object args, Object callback, Object extra) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
