/*
 * Intercepts each pilferPointers call. It wraps the call in an Action that replays it later
 * through the unhooked invoker with a copy of the arguments, then lets CornerHoldController decide
 * whether to hold it. A held call returns null without running; otherwise the pass-through time is
 * recorded and the original proceeds.
 */
package unnamed;

import android.os.Binder;
import android.os.SystemClock;

import io.github.libxposed.api.XposedInterface;

import java.util.Arrays;

public final class InputRedirectHook implements XposedInterface.Hooker {
    public final XposedInterface.Invoker invoker;

    public InputRedirectHook(XposedInterface.Invoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        var ctx = CornerHoldController.getContext();
        // Read here, during the binder call, so it gives the uid of the client asking to pilfer.
        var callingUid = Binder.getCallingUid();
        Object inputManager = chain.getThisObject();
        var args = chain.getArgs().toArray(new Object[0]);
        var pilfer = (Action) () -> {
            try {
                // Replay errors are swallowed so that a release never throws.
                invoker.invoke(inputManager, Arrays.copyOf(args, args.length));
            } catch (Throwable ignored) {
            }
            return UnitValue.INSTANCE;
        };

        if (ctx != null) {
            if (CornerHoldController.tryHoldStatic(CornerHoldController.INSTANCE, ctx, callingUid, pilfer)) {
                Logger.instance.info("miui_corner_hold", "Held the desktop's pilfer for a corner swipe");
                return null;
            }
        }
        // Stamps the pass-through so that releaseUnclaimed can tell a pilfer went through after a
        // confirmation.
        CornerHoldController.setLastActivityAt(SystemClock.uptimeMillis());
        return chain.proceed();
    }
}
