package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the frame between a bounds rect and a rounded hole (inset sideways only) into clip tiles:
 * a band of the padding's height along the top and the bottom, where the hole's corners curve,
 * and the two side strips between those bands. Empty tiles are left out.
 */
public abstract class RectTiler {

    /**
     * The top and bottom bands, each padding high (less where the bounds are lower than two
     * paddings, so the bands never overlap).
     */
    public static final List<Rect> outerRects(int left, int top, int right, int bottom, int padding) {
        List<Rect> rects = new ArrayList<>(2);
        int topBandBottom = Math.min(top + padding, bottom);
        int bottomBandTop = Math.max(bottom - padding, topBandBottom);
        addIfNotEmpty(rects, left, top, right, topBandBottom);
        addIfNotEmpty(rects, left, bottomBandTop, right, bottom);
        return rects;
    }

    /**
     * The left and right strips, inset wide, between the top and bottom bands of outerRects.
     */
    public static final List<Rect> innerRects(int left, int top, int right, int bottom, int inset, int padding) {
        List<Rect> rects = new ArrayList<>(2);
        int stripTop = Math.min(top + padding, bottom);
        int stripBottom = Math.max(bottom - padding, stripTop);
        int leftStripRight = Math.min(left + inset, right);
        int rightStripLeft = Math.max(right - inset, leftStripRight);
        addIfNotEmpty(rects, left, stripTop, leftStripRight, stripBottom);
        addIfNotEmpty(rects, rightStripLeft, stripTop, right, stripBottom);
        return rects;
    }

    public static final void addIfNotEmpty(List<Rect> rects, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            rects.add(new Rect(left, top, right, bottom));
        }
    }
}
