/*
 * Receives drag start and end, enabled-state, reset and finish notifications from a swipe handler.
 */
package unnamed;

public abstract class SwipeCallbacks {
    public abstract void onDragStart();

    public abstract void onDragEnd();

    public abstract void onEnabledChanged(boolean enabled);

    public abstract void onReset();

    public abstract void onFinish();
}
