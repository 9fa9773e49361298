/*
 * Resolves fragment classes by name through a two-level cache, keyed first by class loader and
 * then by class name. Lookups that fail come back as false or as an instantiation error.
 */
package unnamed;

/** Loads fragment classes through a cache kept per class loader. */
public abstract class FragmentLoader {
    public static final ClassCache cache = new ClassCache();

    public abstract Fragment instantiateFragment(ClassLoader classLoader, String className);

    public static Class<?> loadCachedClass(ClassLoader $this$loadCachedClass, String className) throws ClassNotFoundException {
        // The outer cache maps each class loader to its own name-to-class map, which is created on
        // first use.
        ClassCache loaderMap = (ClassCache) cache.get($this$loadCachedClass);
        if (loaderMap == null) {
            loaderMap = new ClassCache();
            cache.put($this$loadCachedClass, loaderMap);
        }
        Class clazz = (Class) loaderMap.get(className);
        if (clazz == null) {
            // Passing false loads the class without running its static initializers. The result is
            // cached, so each name is resolved once per loader.
            Class<?> forName = Class.forName(className, false, $this$loadCachedClass);
            loaderMap.put(className, forName);
            return forName;
        }
        return clazz;
    }

    /**
     * Returns false for a missing class instead of throwing, and true only for Fragment or one of
     * its subclasses.
     */
    public static final boolean isFragmentClass(ClassLoader classLoader, String className) {
        try {
            return Fragment.class.isAssignableFrom(loadCachedClass(classLoader, className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static final Class<?> loadFragmentClass(ClassLoader classLoader,
            String className) {
        try {
            return loadCachedClass(classLoader, className);
        } catch (ClassNotFoundException e) {
            // throwInstantiationError always throws, so the following return is never reached.
            FragmentErrors.throwInstantiationError(className, ": make sure class name exists", e);
            return null;
        } catch (ClassCastException e2) {
            FragmentErrors.throwInstantiationError(className, ": make sure class is a valid subclass of Fragment", e2);
            return null;
        }
    }
}
