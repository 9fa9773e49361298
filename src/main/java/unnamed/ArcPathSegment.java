/*
 * Resets the PathBuilder, then adds one line whose end depends on sweepAngle, radius and scale.
 */
package unnamed;

public class ArcPathSegment extends BaseShape{

    public float sweepDirection = -1.0F;

    @Override
    public void draw(PathBuilder path, float sweepAngle, float scale, float radius) {
        path.reset(0, radius * scale, 180, 180 - sweepAngle);
        // The end is (r·s·sin a, r·s·cos a), so a = 90 gives (r·s, about 0).
        path.lineTo(
                (float) (radius * Math.sin(Math.toRadians(sweepAngle)) * scale),
                (float) (radius * Math.sin(Math.toRadians(90 - sweepAngle)) * scale));
    }
}
