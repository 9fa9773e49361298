package unnamed;

import io.github.caldalin.nextep.workspace.SidebarSide;

public final class SidebarUtils {
   public static final SidebarUtils INSTANCE = new SidebarUtils();

   // True when enabled and the side is the right one if rightSide is set, the left one otherwise.
   public final boolean matchesSide(SidebarSide side, boolean enabled, boolean rightSide) {
      // The == binds before !=, so this reads (side == LEFT) != rightSide. Example: LEFT with
      // rightSide false gives true.
      return enabled && this.requireSide(side) == SidebarSide.LEFT != rightSide;
   }

   public final SidebarSide requireSide(SidebarSide side) {
      return side;
   }
}
