/*
 * Raises a fragment instantiation error whose message joins the class name and the hint.
 */
package unnamed;

public final class FragmentErrors {
    public static void throwInstantiationError(Object className, Object hint, Exception e) {
        throw new Fragment.InstantiationException("Unable to instantiate fragment " + className + hint, e);
    }
}
