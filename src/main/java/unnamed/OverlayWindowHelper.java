package unnamed;

import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * The window type and flags of the runtime's overlay windows in SystemUI. Type 2002 (TYPE_PHONE) in
 * com.android.systemui with "NeXtep" in the title is what system_server's IME layering looks for.
 */
public final class OverlayWindowHelper {
    public static final OverlayWindowHelper INSTANCE = new OverlayWindowHelper();
    public static final int TYPE_OVERLAY = 2002;
    /** WindowManager.LayoutParams.PRIVATE_FLAG_TRUSTED_OVERLAY (hidden). */
    public static final int PRIVATE_FLAG_TRUSTED_OVERLAY = 0x20000000;
    /** WindowManager.LayoutParams.PRIVATE_FLAG_NO_MOVE_ANIMATION (hidden). */
    public static final int PRIVATE_FLAG_NO_MOVE_ANIMATION = 0x40;

    public final Integer windowType() {
        return TYPE_OVERLAY;
    }

    /** No insets fitting, drawn into the cutout, no move animation, and touches pass as a trusted overlay. */
    public final void applyDefaults(WindowManager.LayoutParams params) {
        params.setFitInsetsTypes(0);
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        try {
            Field privateFlags = WindowManager.LayoutParams.class.getField("privateFlags");
            privateFlags.setInt(params, privateFlags.getInt(params) | PRIVATE_FLAG_TRUSTED_OVERLAY
                    | PRIVATE_FLAG_NO_MOVE_ANIMATION);
        } catch (Throwable ignored) {
            // The hidden field is missing on this build: the window works without it.
        }
    }

    public final void configure(WindowManager.LayoutParams params) {
        applyDefaults(params);
    }
}
