package unnamed;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Injects input into a slot display through InputManager.injectInputEvent (hidden; SystemUI holds INJECT_EVENTS),
 * asynchronously. The events are copies retargeted at the display; the caller's event is left as it was.
 */
public final class InputInjector {
    public final Context context;

    public InputInjector(Context context) {
        this.context = context;
    }

    public final boolean injectEvent(MotionEvent event, int displayId) throws ReflectiveOperationException {
        MotionEvent copy = MotionEvent.obtain(event);
        try {
            return inject(copy, displayId);
        } finally {
            copy.recycle();
        }
    }

    /** The back key, down then up. */
    public final boolean injectKeyDownAndUp(int displayId) throws ReflectiveOperationException {
        long now = SystemClock.uptimeMillis();
        boolean sent = inject(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD), displayId);
        sent &= inject(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD), displayId);
        return sent;
    }

    public final boolean inject(InputEvent event, int displayId) throws ReflectiveOperationException {
        event.getClass().getMethod("setDisplayId", int.class).invoke(event, displayId);
        InputManager inputManager = context.getSystemService(InputManager.class);
        return (Boolean) InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class)
                .invoke(inputManager, event, 0);
    }
}
