/*
 * Replaces the result of the display's input method parent computation with the display's
 * placeholder object when the workbench is active on display 0 and a placeholder exists. In every
 * other case the original computation decides. The display id, the window manager context and the
 * placeholder are read reflectively from the hooked object. The decision itself is delegated to
 * WorkspaceImeHook.shouldKeepPlaceholder. Only the first kept placeholder is logged, counted
 * through a shared counter.
 */
package unnamed;

import android.content.Context;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

public final class ImeParentHooker implements XposedInterface.Hooker {
    public final Field displayIdField;
    public final Field wmServiceField;
    public final Field contextField;
    public final Field placeholderField;

    /**
     * The fields are supplied by WorkspaceImeHook.hookImeParent; the fourth is the placeholder
     * field of the display class.
     */
    public ImeParentHooker(Field field, Field field2, Field field3, Field field4) {
        this.displayIdField = field;
        this.wmServiceField = field2;
        this.contextField = field3;
        this.placeholderField = field4;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object thisObject = chain.getThisObject();
        if (thisObject == null) {
            return chain.proceed();
        }
        Object displayContent = thisObject;
        Field field = this.displayIdField;
        Field field2 = this.wmServiceField;
        Field field3 = this.contextField;
        Field field4 = this.placeholderField;
        Object result;
        try {
            Object objInvoke = field.get(displayContent);
            Integer numValueOf = objInvoke instanceof Integer ? (Integer) objInvoke : null;
            Object parent;
            // A missing or non-Integer display id leaves the decision to the original method.
            if (numValueOf != null) {
                int displayId = numValueOf.intValue();
                WorkspaceImeHook hook = WorkspaceImeHook.instance;
                Context context = WorkspaceImeHook.resolveContext(hook, field2, field3, displayContent);
                if (context == null) {
                    parent = chain.proceed();
                } else {
                    boolean runtimeEnabled = WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(context);
                    // Return the display's IME placeholder instead of letting WM pick the app task.
                    parent = field4.get(displayContent);
                    // With the first argument fixed at true, the check depends only on the
                    // workbench state, display 0 and a non-null placeholder.
                    if (!hook.shouldKeepPlaceholder(true, runtimeEnabled, displayId, parent != null)) {
                        parent = chain.proceed();
                    } else if (WorkspaceImeHook.getPlaceholderLogCount().getAndIncrement() == 0) {
                        Logger.instance.info("workspace_ime_attach", "HyperOS: kept the input method on the display's IME placeholder");
                    }
                }
            } else {
                parent = chain.proceed();
            }
            result = Result.wrap(parent);
        } catch (Throwable th) {
            result = Result.wrap(ResultUtils.wrapFailure(th));
        }
        Throwable th2 = Result.exceptionOrNull(result);
        // After any exception the original is run and its value returned, so the caller still
        // receives the platform's own parent; only the first failure is logged.
        if (th2 != null) {
            if (!WorkspaceImeHook.isParentHookDisabled()) {
                WorkspaceImeHook.setParentHookDisabled(true);
                Logger.instance.warn("workspace_ime_attach", "HyperOS input method parent override unavailable", th2);
            }
            result = chain.proceed();
        }
        return result;
    }
}
