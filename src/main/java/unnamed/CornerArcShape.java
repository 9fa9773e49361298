/*
 * Traces an arc of the circle with diameter 2·scale·radius, starting from its leftmost point at
 * (0, scale·radius) and sweeping the given angle.
 */
package unnamed;

public class CornerArcShape extends BaseShape {
    public float cornerRadius;

    public CornerArcShape() {
        this.cornerRadius = -1.0F;
    }

    @Override
    public void draw(PathBuilder builder, float angle, float radius, float scale) {
        builder.reset(0.0F, scale * radius, 180.0F, 180.0F - angle);
        builder.addArc(0.0F, 0.0F, scale * 2.0F * radius, scale * 2.0F * radius, 180.0F, angle);
    }
}
