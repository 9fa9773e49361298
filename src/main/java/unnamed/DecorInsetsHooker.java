/*
 * Swaps the decor insets info returned for a slot display for one filled from the default
 * display's layout at the same rotation and size. The original value is computed first. A fresh
 * instance of its class is filled through set with the reference info. Any failure is logged once
 * and the original is kept.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Constructor;

public final class DecorInsetsHooker implements XposedInterface.Hooker {
    public final FrameFactory frameFactory;

    public DecorInsetsHooker(FrameFactory frameFactory) {
        super();
        this.frameFactory = frameFactory;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Object result = chain.proceed();
        if (result == null) {
            return null;
        }
        FrameFactory frameFactory = this.frameFactory;
        Object outcome;
        try {
            SlotNativeLayoutHook hook = SlotNativeLayoutHook.INSTANCE;
            Object owner = chain.getThisObject();
            if (owner == null) {
                return result;
            }

            Object displayContent = SlotNativeLayoutHook.getFieldOf(hook, owner, "mDisplayContent");
            if (displayContent == null || !SlotNativeLayoutHook.checkSlotDisplay(hook, displayContent)
                    || SlotNativeLayoutHook.checkImeSlot(hook, displayContent)) {
                return result;
            }

            // The arguments are rotation, width and height, in the order of the hooked
            // getDecorInsetsInfo(int, int, int), and they also form the layout cache key.
            int rotation = (Integer) chain.getArg(0);
            int width = (Integer) chain.getArg(1);
            int height = (Integer) chain.getArg(2);
            SlotNativeLayoutHook.Reference reference = SlotNativeLayoutHook.resolveSlotReference(hook, displayContent,
                    rotation, width, height, frameFactory);
            // The replacement is built through the result's own no-argument constructor, so
            // callers get the same runtime class.
            Constructor constructor = result.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object decorInfo = constructor.newInstance();
            SlotNativeLayoutHook.callSlotMethod(hook, decorInfo, "set", reference.getInfo());
            outcome = lsssqri.ejtuak(decorInfo);
        } catch (Throwable e) {
            outcome = lsssqri.ejtuak(zplfhyjm.sshnoyf(e));
        }

        // If lsssqri.glxgxfl yields a throwable, it goes to logError and the unmodified result
        // from proceed is returned.
        Throwable throwable = lsssqri.glxgxfl(outcome);
        if (throwable == null) {
            result = outcome;
        } else {
            SlotNativeLayoutHook.logError(SlotNativeLayoutHook.INSTANCE, "Decor configuration", throwable);
        }
        return result;
    }
}
