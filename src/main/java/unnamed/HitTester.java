/*
 * Answers a point-in-area check against a WorkspaceGeometry and a type check; both methods are
 * stateless, so INSTANCE and new instances behave alike.
 */
package unnamed;

public final class HitTester {

  public static final HitTester INSTANCE = new HitTester();

  public HitTester() {}
  
  public final boolean containsPoint(WorkspaceGeometry geometry, float x, float y) {
    // Left and top edges are inclusive, right and bottom exclusive; the area begins above
    // getAlignedEnd by the top gap.
    return x >= geometry.getNavigationEdge() && x < geometry.getNavigationEdge() + geometry.getTopLength() && y >= geometry.getAlignedEnd() - geometry.getTopGapWithoutControl() && y < geometry.getAlignedEnd() + geometry.getAnchorSize();
  }

  public final boolean isValidType(int type) {
    return type != 6;
  }
}
