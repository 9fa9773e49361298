package unnamed;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Creates the runtime's virtual displays (the slots "NeXtep-slot-N", the rotated main) on a surface: public, with
 * touch, showing only their own content. The result is the display, or the failure (Result form).
 */
public final class DisplayFactory {
    public static final Companion companion = new Companion();
    /** DisplayManager.VIRTUAL_DISPLAY_FLAG_SUPPORTS_TOUCH and VIRTUAL_DISPLAY_FLAG_TRUSTED (hidden). */
    public static final int FLAG_SUPPORTS_TOUCH = 1 << 6;
    public static final int FLAG_TRUSTED = 1 << 10;

    public final Context context;

    public DisplayFactory(Context context) {
        this.context = context;
    }

    public final Object createVirtualDisplay(int slotIndex, Bounds bounds, Surface surface,
            VirtualDisplay.Callback callback, String name) {
        try {
            DisplayManager displayManager = context.getSystemService(DisplayManager.class);
            int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                    | FLAG_SUPPORTS_TOUCH | FLAG_TRUSTED;
            VirtualDisplay display = displayManager.createVirtualDisplay(name, bounds.width(), bounds.height(),
                    bounds.densityDpi(), surface, flags, callback, callback != null ? new Handler(Looper.getMainLooper()) : null);
            if (display == null) {
                throw new IllegalStateException("Virtual display not created name=" + name);
            }
            return Result.wrap(display);
        } catch (Throwable e) {
            return Result.wrap(ResultUtils.wrapFailure(e));
        }
    }

    /** Bit 8 leaves the callback out, bit 16 the name (then "NeXtep-slot-" and the slot index). */
    public static Object createDefault(DisplayFactory factory, int slotIndex, Bounds bounds, Surface surface,
            VirtualDisplay.Callback callback, String name, int mask, Object marker) {
        if ((mask & 8) != 0) {
            callback = null;
        }
        if ((mask & 16) != 0) {
            name = "NeXtep-slot-" + slotIndex;
        }
        return factory.createVirtualDisplay(slotIndex, bounds, surface, callback, name);
    }

    public static final class Companion {
        /** Slot surfaces ask the compositor for the full 60 Hz while they are visible. */
        public final float frameRateFor(int slotIndex) {
            return 60f;
        }
    }
}
