/*
 * Shares the cached decision with the view-blur hook: when isBlurActive is true, the window query
 * is forced true and the original method is skipped. Otherwise the original runs unchanged.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

/**
 * isWindowBlur: answers true while the workspace is active in the BLUR_VIEW state.
 */
public final class WindowBlurHooker implements XposedInterface.Hooker {
    public final Field blurStateField;
    public final Field overlayField;

    public WindowBlurHooker(Field blurStateField, Field overlayField) {
        this.blurStateField = blurStateField;
        this.overlayField = overlayField;
    }

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        Field blurField = this.blurStateField;
        Field ownerField = this.overlayField;
        Object thisObject = chain.getThisObject();
        // proceed calls through to the host method only in the inactive case.
        return BlurViewHooker.isBlurActive(blurField, ownerField, thisObject) ? Boolean.TRUE : chain.proceed();
    }
}
