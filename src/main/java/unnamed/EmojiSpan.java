package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Base span that reserves space for an emoji glyph, sized from the font metrics of the paint.
 */
public abstract class EmojiSpan extends ReplacementSpan {
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
    public final EmojiGlyph metadata;

    public float scale = 1.f;
    /**
     * -1 means getSize has not run yet.
     */
    public short width = -1;
    public short height = -1;

    public EmojiSpan(EmojiGlyph metadata) {
        Preconditions.requireNotNullWithMessage(metadata, "metadata cannot be null");

        this.metadata = metadata;
    }

    /**
     * Returns the {@link EmojiGlyph} that this span draws.
     */
    public final EmojiGlyph getMetadata() {
        return metadata;
    }

    /**
     * Returns the width of this span in pixels, as computed by the last call to getSize.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Handles calculating the size of the rectangle to fit the span in the text span. It does this
     * using the font metrics.
     *
     * @param paint      element used to paint the span.
     * @param tags       text to render.
     * @param startIndex index of the first character of this span.
     * @param endIndex   index of the last character of this span.
     * @param metrics    font metrics.
     * @return returns width in pixels for the rectangle to draw in.
     */
    @Override
    public int getSize(Paint paint, CharSequence tags, int startIndex, int endIndex,
                       Paint.FontMetricsInt metrics) {
        // Text size is read from the paint on every call, so the span follows size changes of the
        // paint.
        paint.getFontMetricsInt(fontMetrics);

        // Calculate the width and height of the drawable
        scale = 1.0f * Math.abs(fontMetrics.descent - fontMetrics.ascent) / metadata.getHeight();
        height = (short) (metadata.getHeight() * scale);
        // Width is the glyph's advance (the metadata width), scaled the same way. The short casts
        // truncate, and values above 32767 wrap.
        width = (short) (metadata.getAdvance() * scale);

        // Copying the paint metrics keeps the line from growing or shrinking around the span.
        if (metrics != null) {
            metrics.ascent = fontMetrics.ascent;
            metrics.descent = fontMetrics.descent;
            metrics.top = fontMetrics.top;
            metrics.bottom = fontMetrics.bottom;
        }

        return width;
    }
}
