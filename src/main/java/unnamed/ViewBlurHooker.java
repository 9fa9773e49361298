package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

/**
 * isViewBlur: answers false while the workspace is active in the BLUR_VIEW state; otherwise the
 * host decides.
 */
public final class ViewBlurHooker implements XposedInterface.Hooker {
    public final Field blurStateField;
    public final Field overlayField;

    public ViewBlurHooker(Field blurStateField, Field overlayField) {
        this.blurStateField = blurStateField;
        this.overlayField = overlayField;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Field blurField = this.blurStateField;
        Field ownerField = this.overlayField;
        Object thisObject = chain.getThisObject();
        // For the same state isViewBlur reports false while isWindowBlur reports true; when active
        // the host method is skipped, otherwise its result passes through.
        return BlurViewHooker.isBlurActive(blurField, ownerField, thisObject) ? Boolean.FALSE : chain.proceed();
    }
}
