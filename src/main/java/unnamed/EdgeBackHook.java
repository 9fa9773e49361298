/*
 * Installs an Xposed hook on the launcher's gesture stub view so that its event-redirect decision
 * runs through EdgeTouchHooker. The redirect flag field is looked up reflectively, and its absence
 * is tolerated by passing null. A missing class or method is rethrown unchecked out of
 * installHook.
 */
package unnamed;

import android.view.MotionEvent;

import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Field;

public final class EdgeBackHook {
    public static final EdgeBackHook INSTANCE;
    static {
        EdgeBackHook edgeBackHook = new EdgeBackHook();
        INSTANCE = edgeBackHook;
    }

    public final void installHook(XposedModule xposed, ClassLoader classLoader) {
        try {
            Class<?> gestureStubClass = classLoader.loadClass("com.miui.home.recents.GestureStubView");
            Object fieldResult;
            try {
                Field declaredField = gestureStubClass.getDeclaredField("mShouldRedirectMotionEvent");
                declaredField.setAccessible(true);
                fieldResult = Result.wrap(declaredField);
            } catch (Throwable e) {
                fieldResult = Result.wrap(ResultUtils.wrapFailure(e));
            }
            // A failed field lookup becomes null, which EdgeTouchHooker treats as no flag to
            // clear.
            Field field = (Field) (Result.isFailure(fieldResult) ? null : fieldResult);
            xposed.hook(gestureStubClass.getDeclaredMethod("shouldRedirectEvent", new Class[]{MotionEvent.class})).intercept(new EdgeTouchHooker(field));
        } catch (Throwable th) {
            // Class or method lookup failures escape as the original throwable without a
            // checked-exception declaration.
            throw sneakyThrow(th);
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
