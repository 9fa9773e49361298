/*
 * Builds readable descriptions of reflected methods. describeMethods keeps every method whose name
 * matches, then renders each one through describeParameters. That call joins parameter class names
 * with commas inside parentheses, and the per-method strings are joined with commas inside
 * brackets. fromBounds combines three WorkspaceGeometry values into a ScaleOffset.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

public abstract class MethodSignatures {
    public static CharSequence className(Class<?> clazz) {
        return clazz.getName();
    }

    public static CharSequence describeParameters(Method method) {
        Class<?>[] types = method.getParameterTypes();
        return ArrayUtils3.joinToString(
            types,
            ",",
            "(",
            ")",
            0,
            null,
            clazz -> className((Class<?>) clazz),
            24,
            null
        );
    }

    public static final String describeMethods(Method[] methods, String name) {
        Collection<Method> methodsList = new ArrayList<>();
        for (Method method : methods) {
            // Every overload sharing the name is kept, in array order, so several parameter lists
            // may appear.
            if (Util.areEqual(method.getName(), name)) {
                methodsList.add(method);
            }
        }

        Collection<Method> matched = methodsList;
        return ListUtils.joinToString(
            matched,
            ",",
            "[",
            "]",
            0,
            null,
            it -> describeParameters((Method) it),
            24,
            null
        );
    }

    public static final ScaleOffset fromBounds(WorkspaceGeometry geometry, int offset, int xOffset) {
        // Vertical value is the hotseat centre minus offset and horizontal is the sidebar centre
        // minus xOffset; density scale passes through unchanged.
        return new ScaleOffset(geometry.getDensityScale(), geometry.getHotseatCenterY() - offset, geometry.getSidebarCenter() - xOffset);
    }
}
