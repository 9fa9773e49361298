package unnamed;

import io.github.libxposed.api.XposedInterface;

/**
 * Replaces the hooked method's result with null while a workspace is active.
 */
public final class DragShareGuardHooker implements XposedInterface.Hooker {
    public DragShareGuardHooker() {
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        // Skips the original call while a workspace geometry is active.
        if (WorkspaceDesktopBridge.INSTANCE.getGeometry() != null) {
            return null;
        }
        return chain.proceed();
    }
}
