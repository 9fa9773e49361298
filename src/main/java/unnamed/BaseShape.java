package unnamed;

/**
 * Draws one corner of a shape into a path (material CornerTreatment); the plain treatment adds nothing.
 */
public abstract class BaseShape {
    public void draw(PathBuilder builder, float angle, float interpolation, float radius) {
    }
}
