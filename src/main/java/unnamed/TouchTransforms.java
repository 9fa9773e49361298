/*
 * Maps touch events through scale-and-translate transforms. A Transform value becomes a forward or
 * inverse 3x3 matrix, which MotionEvent.transform applies to the event's coordinates. A separate
 * path takes any Matrix, folds in the event's screen offset, and returns the matrix that undoes
 * the change.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.MotionEvent;

public final class TouchTransforms {
    public static final TouchTransforms INSTANCE = new TouchTransforms();

    /**
     * Values are row-major, so a point x maps to scaleX*x + translationX; with scale 2 and
     * translation 10, x=5 becomes 20.
     */
    public final Matrix toMatrix(Transform transform) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{
                transform.getScaleX(), 0.0f, transform.getTranslationX(),
                0.0f, transform.getScaleY(), transform.getTranslationY(),
                0.0f, 0.0f, 1.0f
        });
        return matrix;
    }

    /**
     * Inverts the forward matrix as x' = (x - translationX) / scaleX, so 20 maps back to 5 in the
     * example above. A zero scale would divide by zero, which applyTransformToEvent rules out
     * first.
     */
    public final Matrix toInverseMatrix(Transform transform) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{
                1.0f / transform.getScaleX(), 0.0f, -transform.getTranslationX() / transform.getScaleX(),
                0.0f, 1.0f / transform.getScaleY(), -transform.getTranslationY() / transform.getScaleY(),
                0.0f, 0.0f, 1.0f
        });
        return matrix;
    }

    public final void transformEvent(MotionEvent motionEvent, Transform transform) {
        if (motionEvent == null || transform == null) {
            return;
        }
        motionEvent.transform(toMatrix(transform));
    }

    /**
     * Returns false and leaves the event untouched when either argument is null or either scale is
     * zero; otherwise it maps the event back through the inverse.
     */
    public final boolean applyTransformToEvent(MotionEvent motionEvent, Transform transform) {
        if (motionEvent == null || transform == null ||
                transform.getScaleX() == 0.0f || transform.getScaleY() == 0.0f) {
            return false;
        }
        motionEvent.transform(toInverseMatrix(transform));
        return true;
    }

    /**
     * Shifts the event from view to screen coordinates by the raw offset, then applies the inverse
     * of transform, and returns a matrix that reverses both steps. For example, x=10 with rawX=110
     * and a transform that doubles gives (10+100)/2 = 55, and the returned matrix maps 55 back to
     * 10.
     */
    public final Matrix transformEventWithMatrix(MotionEvent event, Matrix transform) {
        Matrix undoTransform = new Matrix();
        if (!transform.invert(undoTransform)) {
            return null;
        }

        Matrix rawOffset = new Matrix();
        rawOffset.setTranslate(
                event.getRawX() - event.getX(),
                event.getRawY() - event.getY()
        );
        Matrix transformFollowedByUndo = new Matrix();
        transformFollowedByUndo.setConcat(undoTransform, rawOffset);

        Matrix undoTransformFollowedBy = new Matrix();
        // Both inversions are checked before the event is changed, so a null return leaves the
        // event as it was.
        if (!transformFollowedByUndo.invert(undoTransformFollowedBy)) {
            return null;
        }

        event.transform(transformFollowedByUndo);

        return undoTransformFollowedBy;
    }

    public static final class Transform {
        public final float scaleX;
        public final float scaleY;
        public final float translationX;
        public final float translationY;

        public Transform(float scaleX, float scaleY, float translationX, float translationY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.translationX = translationX;
            this.translationY = translationY;
        }

        public final float getScaleX() {
            return scaleX;
        }

        public final float getScaleY() {
            return scaleY;
        }

        public final float getTranslationX() {
            return translationX;
        }

        public final float getTranslationY() {
            return translationY;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Transform)) return false;

            Transform that = (Transform) o;

            // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, which keeps
            // equals consistent with Float.hashCode below.
            if (Float.compare(that.scaleX, scaleX) != 0) return false;
            if (Float.compare(that.scaleY, scaleY) != 0) return false;
            if (Float.compare(that.translationX, translationX) != 0) return false;
            return Float.compare(that.translationY, translationY) == 0;
        }

        @Override
        public int hashCode() {
            int result = Float.hashCode(scaleX);
            result = 31 * result + Float.hashCode(scaleY);
            result = 31 * result + Float.hashCode(translationX);
            result = 31 * result + Float.hashCode(translationY);
            return result;
        }

        @Override
        public String toString() {
            return "Transform(" +
                    "scaleX=" + scaleX +
                    ", scaleY=" + scaleY +
                    ", translationX=" + translationX +
                    ", translationY=" + translationY +
                    ")";
        }
    }
}
