/*
 * Contract for a swipe's label, its tracking flag and a reset; the sidebar side defaults to null.
 */
package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;

public interface SwipeState {
	String getLabel();
	boolean isTracking();
	void reset();
	default SidebarSide getSidebarSide() { return null; }
}
