/*
 * Computes drawing-mesh vertices that morph a source rectangle toward a destination as progress
 * runs from 0 to 1. Rows are interpolated between a top edge and a bottom edge that move at
 * different speeds. Each row's width follows how far that row has travelled, faded in by an
 * opacity ramp.
 */
package unnamed;

import android.graphics.RectF;

public abstract class RectMeshBuilder {
    public static final float smoothStep(float value) {
        float x = MathUtils.clamp(value, 0f, 1f);
        // Cubic ease 3x² − 2x³ on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
        return x * x * (3f - 2f * x);
    }

    public static final float lerp(float start, float stop, float fraction) {
        return start + (stop - start) * fraction;
    }

    // Bit 8 of mask selects 12 horizontal cells, bit 0x10 selects 48 vertical cells.
    public static float[] buildMeshWithDefaults(
        RectF src,
        RectF dst,
        float progress,
        int horizontalCells,
        int verticalCells,
        int mask,
        Object marker
    ) {
        return buildMesh(src, dst, progress, (mask & 8) != 0 ? 12 : horizontalCells, (mask & 0x10) != 0 ? 48 : verticalCells);
    }

    // Grid of mesh vertices morphing the source rect toward the destination rect.
    public static final float[] buildMesh(
        RectF src,
        RectF dst,
        float progress,
        int horizontalCells,
        int verticalCells
    ) {
        // Non-positive cell counts are rejected, which also keeps the row and column divisions
        // below from dividing by zero.
        if (horizontalCells <= 0 || verticalCells <= 0) {
            ArgumentErrors.fail("Mesh dimensions must be positive");
            return null;
        }

        float p = MathUtils.clamp(progress, 0f, 1f);
        // Reaches full strength at progress 0.4; e.g. p 0.2 gives smoothStep(0.5) = 0.5.
        float opacity = smoothStep(p / 0.4f);
        // Scaling starts at progress 0.15 and ends at 1; p 0.575 maps to 0.5.
        float scaleProgress = MathUtils.clamp((p - 0.15f) / 0.85f, 0f, 1f);
        float scaleT = smoothStep(scaleProgress);

        float sourceSlant = lerp(src.top, dst.top, scaleT);
        // The bottom edge finishes its move once scaleProgress reaches 0.75, ahead of the top
        // edge.
        float targetSlant = lerp(src.bottom, dst.bottom, smoothStep(scaleProgress / 0.75f));
        float sourceVertical = dst.top - src.top;

        // Two floats (x, y) per vertex; the 12 × 48 defaults give 13 * 49 * 2 = 1274 floats.
        float[] mesh = new float[(horizontalCells + 1) * (verticalCells + 1) * 2];
        float maxLeftAtRow = Float.NEGATIVE_INFINITY;

        for (int row = 0, meshIndex = 0; row <= verticalCells; row++) {
            float rawBottom = lerp(
                sourceSlant,
                targetSlant,
                (float) row / verticalCells
            );
            // Running maximum keeps row y values non-decreasing, so rows bunch together rather
            // than reverse if the bottom edge rises above the top.
            maxLeftAtRow = MathUtils.max(rawBottom, maxLeftAtRow);

            // When dst.top is not more than 1 below src.top, every row uses full influence,
            // limited only by opacity.
            float influence = sourceVertical > 1f
                ? smoothStep((maxLeftAtRow - src.top) / sourceVertical)
                : 1f;
            influence *= opacity;

            float left = lerp(src.left, dst.left, influence);
            float right = lerp(src.right, dst.right, influence);

            for (int col = 0; col <= horizontalCells; col++) {
                // Columns are spaced evenly between this row's left and right; y is the same for
                // the whole row.
                mesh[meshIndex++] = lerp(left, right, (float) col / horizontalCells);
                mesh[meshIndex++] = maxLeftAtRow;
            }
        }

        return mesh;
    }
}
