package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;

/**
 * Classifies a pane swipe. Panes sit on the sidebar's side, so "inward" is toward the other side of the screen:
 * left for a right sidebar, right for a left one.
 */
public final class SwipeDetector {
    /** The inward line lies this share of the screen's short side away from where the swipe started. */
    public static final float INWARD_LINE = 0.25f;

    private SwipeDetector() {
    }

    public static SwipeDirection detect(float dx, float dy, SidebarSide side, float touchSlop) {
        if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) return SwipeDirection.NONE;
        if (Math.abs(dx) > Math.abs(dy)) {
            return inward(dx, side) > 0f ? SwipeDirection.INWARD : SwipeDirection.OTHER;
        }
        return dy < 0f ? SwipeDirection.UP : SwipeDirection.OTHER;
    }

    public static boolean isPastInwardLine(float dx, SidebarSide side, int shortSide) {
        return inward(dx, side) > shortSide * INWARD_LINE;
    }

    /** The distance moved toward the screen's middle. */
    public static float inward(float dx, SidebarSide side) {
        return side == SidebarSide.LEFT ? dx : -dx;
    }
}
