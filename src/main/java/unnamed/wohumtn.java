package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;

/**
 * Fragment under the short name TabProvider uses; sshnoyf(context, className, arguments) creates the named fragment
 * through its no-argument constructor and hands it the arguments (fragment Fragment.instantiate).
 */
public class wohumtn extends Fragment {
    public static Fragment sshnoyf(Context context, String className, Bundle arguments) {
        try {
            Fragment fragment = (Fragment) FragmentLoader.loadFragmentClass(context.getClassLoader(), className).getConstructor().newInstance();
            if (arguments != null) {
                arguments.setClassLoader(fragment.getClass().getClassLoader());
                fragment.setArguments(arguments);
            }
            return fragment;
        } catch (java.lang.InstantiationException e) {
            FragmentErrors.throwInstantiationError(className, ": make sure class name exists, is public, and has an empty constructor that is public", e);
        } catch (IllegalAccessException e) {
            FragmentErrors.throwInstantiationError(className, ": make sure class name exists, is public, and has an empty constructor that is public", e);
        } catch (NoSuchMethodException e) {
            FragmentErrors.throwInstantiationError(className, ": could not find Fragment constructor", e);
        } catch (InvocationTargetException e) {
            FragmentErrors.throwInstantiationError(className, ": calling Fragment constructor caused an exception", e);
        }
        return null;
    }
}
