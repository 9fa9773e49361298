/*
 * Records an outline made of straight and elliptical pieces in two forms: as Segment objects that
 * can be replayed onto an android Path, and as PathOp draw operations that paint the same outline
 * through a ShadowDrawer. lineTo and addArc append to both lists and advance the pen, which is
 * held in currentX and lastY. appendOp and rotateTo keep currentAngle in step and insert corner
 * arcs into the draw list wherever the heading turns. snapshot freezes the draw list together with
 * a matrix, and moveTo or reset starts over by clearing both lists.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PathBuilder {
    /**
     * Heading in degrees that the last draw op left the outline at; rotateTo compares against it
     * to decide whether a corner arc is needed.
     */
    public float currentAngle;
    public float currentX;
    public float currentY;
    /**
     * Heading that snapshot turns to before freezing the draw ops; reset sets it to startAngle
     * plus startOffset modulo 360.
     */
    public float endAngle;
    public boolean closed;
    public float lastX;
    public float lastY;
    /**
     * Geometry replayed in order by applyTo; rotateTo's corner arcs go only into drawOps, so they
     * never reach the Path.
     */
    public final List<Segment> segments = new ArrayList<>();
    public final List<PathOp> drawOps = new ArrayList<>();

    public static abstract class PathOp {
        public final Matrix matrix = new Matrix();

        public abstract void draw(Matrix matrix, ShadowDrawer shadowDrawer, int i, Canvas canvas);

        /**
         * Draws with the one shared identity matrix, so the op's coordinates are used
         * untransformed.
         */
        public final void draw(ShadowDrawer shadowDrawer, int intValue, Canvas canvas) {
            final Matrix identityMatrix = PathOp.INSTANCE;
            draw(identityMatrix, shadowDrawer, intValue, canvas);
        }

        public static final Matrix INSTANCE = new Matrix();
    }

    public abstract static class Segment {
        public final Matrix scratchMatrix = new Matrix();

        /**
         * Appends this piece to path in the coordinate space of edgeMatrix: the path is mapped
         * back through the inverse, extended, then mapped forward again.
         */
        public abstract void applyTo(Matrix edgeMatrix, Path path);
    }

    public static class ArcSegment extends Segment {
        /**
         * One bounds rectangle shared by every ArcSegment and reused on each applyTo call.
         */
        public static final RectF tempBounds = new RectF();
        public float left;
        public float top;
        public float right;
        public float bottom;
        public float startAngle;
        public float sweepAngle;

        public ArcSegment(final float left, final float top, final float right, final float bottom) {
            this.setLeft(left);
            this.setTop(top);
            this.setRight(right);
            this.setBottom(bottom);
        }

        public final float getRight() { return this.right; }

        public final void setRight(final float right) { this.right = right; }

        public final void setLeft(final float left) { this.left = left; }

        public final float getSweepAngle() { return this.sweepAngle; }

        public final float getLeft() { return this.left; }

        public final float getTop() { return this.top; }

        public final void setSweepAngle(final float sweepAngle) { this.sweepAngle = sweepAngle; }

        public final void setTop(final float top) { this.top = top; }

        public final void setStartAngle(final float startAngle) { this.startAngle = startAngle; }

        public final float getBottom() { return this.bottom; }

        @Override
        public void applyTo(final Matrix edgeMatrix, final Path cornerPath) {
            // Moves the path into local coordinates so the stored oval and angles apply directly.
            edgeMatrix.invert(this.scratchMatrix);
            cornerPath.transform(this.scratchMatrix);
            ArcSegment.tempBounds.set(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
            // With forceMoveTo false the arc is joined to the path's last point by a line instead
            // of starting a new contour.
            cornerPath.arcTo(ArcSegment.tempBounds, this.getStartAngle(), this.getSweepAngle(), false);
            cornerPath.transform(edgeMatrix);
        }

        public final float getStartAngle() { return this.startAngle; }

        public final void setBottom(final float bottom) { this.bottom = bottom; }
    }

    public static class LineSegment extends Segment {
        public float x;
        public float y;

        @Override
        public void applyTo(final Matrix edgeMatrix, final Path edgePath) {
            edgeMatrix.invert(this.scratchMatrix);
            edgePath.transform(this.scratchMatrix);
            edgePath.lineTo(this.x, this.y);
            edgePath.transform(edgeMatrix);
        }
    }

    public static class ArcOp extends PathOp {
        public final ArcSegment segment;

        public ArcOp(ArcSegment segment) { this.segment = segment; }

        @Override
        public void draw(final Matrix transform, final ShadowDrawer shadowDrawer,
                         final int color, final Canvas canvas) {
            final float start = this.segment.getStartAngle();
            final float sweep = this.segment.getSweepAngle();
            final RectF oval = new RectF(this.segment.getLeft(), this.segment.getTop(),
                                         this.segment.getRight(), this.segment.getBottom());
            shadowDrawer.drawCorner(canvas, transform, oval, color, start, sweep);
        }
    }

    public static class LineOp extends PathOp {
        public final float startX;
        public final float startY;
        public final LineSegment line;

        public LineOp(LineSegment line, float startX, float startY) {
            this.line = line;
            this.startX = startX;
            this.startY = startY;
        }

        /**
         * Direction of the edge from atan of dy/dx, so it falls between -90 and 90 degrees; from
         * (0,0) to (3,4) it is atan(4/3), about 53.13, and a vertical edge divides by zero and
         * yields ±90.
         */
        public float getAngle() {
            return (float) Math.toDegrees(Math.atan(
                    (this.line.y - this.startY) / (this.line.x - this.startX)));
        }

        @Override
        public void draw(final Matrix transform, final ShadowDrawer shadowDrawer,
                         final int color, final Canvas canvas) {
            final float dy = this.line.y - this.startY;
            final float dx = this.line.x - this.startX;
            // Zero-height rectangle running from the origin along x, as wide as the edge is long:
            // 5 for the (0,0) to (3,4) example.
            final RectF edge = new RectF(0.0f, 0.0f, (float) Math.hypot(dy, dx), 0.0f);
            this.matrix.set(transform);
            // Pre-concatenation applies the rotation to the rectangle first, then the move to the
            // start point, then the caller's transform, so the rectangle lands on the edge.
            this.matrix.preTranslate(this.startX, this.startY);
            this.matrix.preRotate(this.getAngle());
            shadowDrawer.drawEdge(canvas, this.matrix, edge, color);
        }
    }

    /**
     * Starts at the origin heading 270 degrees, with both lists empty.
     */
    public PathBuilder() { this.moveTo(0.0f, 0.0f); }

    /**
     * Replays every recorded segment onto outPath in insertion order.
     */
    public void applyTo(final Matrix edgeMatrix, final Path outPath) {
        for (int i = 0, count = this.segments.size(); i < count; i++) {
            this.segments.get(i).applyTo(edgeMatrix, outPath);
        }
    }

    public void lineTo(final float x, final float y) {
        final LineSegment segment = new LineSegment();
        segment.x = x; segment.y = y;
        this.segments.add(segment);
        // The edge starts at the current pen position; its shadow heading is the edge angle plus
        // 270, used both as the angle to turn to and as the angle the builder is left at, so a
        // horizontal edge with angle 0 gives 270.
        final LineOp line = new LineOp(segment, this.getCurrentX(), this.getLastY());
        this.appendOp(line, line.getAngle() + 270.0f, line.getAngle() + 270.0f);
        this.setCurrentX(x);
        this.setLastY(y);
    }

    /**
     * Turns to endAngle first so the closing corner is in the list. It then copies the draw list
     * and edgeMatrix, so later builder calls, such as reset clearing drawOps, do not change what
     * the returned op draws; the ops themselves are shared. The returned op draws each one with
     * the copied matrix and ignores the matrix passed to it.
     */
    public PathOp snapshot(final Matrix edgeMatrix) {
        this.rotateTo(this.getEndAngle());
        return new PathOp() {
            private final List<PathOp> ops;
            private final Matrix copy;
            {
                this.copy = new Matrix(edgeMatrix);
                this.ops = new ArrayList<>(PathBuilder.this.drawOps);
            }
            @Override
            public void draw(Matrix matrix, ShadowDrawer shadowDrawer, int color, Canvas canvas) {
                for (final PathOp op : this.ops) {
                    op.draw(this.copy, shadowDrawer, color, canvas);
                }
            }
        };
    }

    public void addArc(final float left, final float top, final float right, final float bottom,
                final float startAngle, final float sweepAngle) {
        final ArcSegment segment = new ArcSegment(left, top, right, bottom);
        segment.setStartAngle(startAngle);
        segment.setSweepAngle(sweepAngle);
        this.segments.add(segment);
        final ArcOp cornerOp = new ArcOp(segment);
        final float endAngle = startAngle + sweepAngle;
        // A negative sweep travels the arc backwards, so both headings are flipped by 180 degrees:
        // start 90 with sweep -90 gives 270 and 180 instead of 90 and 0.
        final boolean reversed = sweepAngle < 0.0f;
        this.appendOp(cornerOp,
                      reversed ? (180.0f + startAngle) % 360.0f : startAngle,
                      reversed ? (endAngle + 180.0f) % 360.0f : endAngle);
        // The new pen position is the point at endAngle on the ellipse inscribed in the bounds:
        // for bounds 0,0,10,10 with start 0 and sweep 90, cos is 0 and sin is 1, giving (5, 10).
        final double radians = Math.toRadians(endAngle);
        this.setCurrentX((right - left) / 2.0f * (float) Math.cos(radians) + (right + left) * 0.5f);
        this.setLastY((bottom - top) / 2.0f * (float) Math.sin(radians) + (top + bottom) * 0.5f);
    }

    public boolean isClosed() { return this.closed; }

    public void moveTo(final float x, final float y) { this.reset(x, y, 270.0f, 0.0f); }

    public float getLastX() { return this.lastX; }

    /**
     * Puts the pen and both stored coordinate pairs at (x, y) and clears both lists and the closed
     * flag; endAngle is taken modulo 360, so 270 plus 180 becomes 90.
     */
    public void reset(final float x, final float y, final float startAngle, final float startOffset) {
        this.setLastX(x);
        this.setCurrentY(y);
        this.setCurrentX(x);
        this.setLastY(y);
        this.setCurrentAngle(startAngle);
        this.setEndAngle((startAngle + startOffset) % 360.0f);
        this.segments.clear();
        this.drawOps.clear();
        this.closed = false;
    }

    public float getLastY() { return this.lastY; }

    public final void setEndAngle(final float endAngle) { this.endAngle = endAngle; }

    /** Adds an arc turning the current angle to the target one, unless that turn exceeds 180 degrees. */
    public final void rotateTo(final float targetAngle) {
        if (this.getCurrentAngle() != targetAngle) {
            // Adding 360 before the modulo keeps the sweep between 0 and 360 when both headings
            // lie in that range. From 270 to 0 it gives 90 and a corner arc is added; from 0 to
            // 270 it gives 270, which exceeds 180, so the method returns and currentAngle stays as
            // it was.
            final float sweepAngle = (targetAngle - this.getCurrentAngle() + 360.0f) % 360.0f;
            if (sweepAngle > 180.0f) return;
            // The corner is a zero-size oval at the pen position, so it marks the turn for the
            // ShadowDrawer without moving the pen.
            final ArcSegment arc = new ArcSegment(this.getCurrentX(), this.getLastY(),
                                                  this.getCurrentX(), this.getLastY());
            arc.setStartAngle(this.getCurrentAngle());
            arc.setSweepAngle(sweepAngle);
            this.drawOps.add(new ArcOp(arc));
            this.setCurrentAngle(targetAngle);
        }
    }

    public float getCurrentX() { return this.currentX; }

    public final void setLastY(final float lastY) { this.lastY = lastY; }

    public final float getEndAngle() { return this.endAngle; }

    public final void setCurrentAngle(final float currentAngle) { this.currentAngle = currentAngle; }

    public final void setLastX(final float lastX) { this.lastX = lastX; }

    public float getCurrentY() { return this.currentY; }

    public final float getCurrentAngle() { return this.currentAngle; }

    public final void setCurrentX(final float currentX) { this.currentX = currentX; }

    /**
     * Turns to previousAngle, adding a corner arc when needed, then adds the op and records
     * startAngle as the heading the op leaves the outline at.
     */
    public final void appendOp(final PathOp cornerOp, final float previousAngle, final float startAngle) {
        this.rotateTo(previousAngle);
        this.drawOps.add(cornerOp);
        this.setCurrentAngle(startAngle);
    }

    public final void setCurrentY(final float currentY) { this.currentY = currentY; }
}
