/*
 * Represents one glyph by its index into a shared source, reading its fields through a per-thread
 * FlatStruct. getFlatStruct points that struct at this glyph's entry via
 * source.glxgxfl().sjhddsgns(...), and every accessor calls it again. Another glyph on the same
 * thread can reposition the struct, so read values immediately. draw temporarily swaps the paint's
 * typeface for compat.rissvex() and restores it afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class EmojiGlyph {
    public static final ThreadLocal<FlatStruct> SHARED_BUFFER = new ThreadLocal<>();

    public final int index;
    public final androidx.emoji2.text.fkgafb source;

    /**
     * Holds 0 until setCached is called, then 1 for false or 2 for true; volatile so other threads
     * see the latest setting.
     */
    public volatile int cachedState = 0;

    public EmojiGlyph(androidx.emoji2.text.fkgafb source, int index) {
        this.source = source;
        this.index = index;
    }

    public int getCodepointCount() {
        return getFlatStruct().codepointCount();
    }

    public int getCodepoint(int n) {
        return getFlatStruct().codepoint(n);
    }

    public short getHeight() {
        return getFlatStruct().height();
    }

    public int getId() {
        return getFlatStruct().id();
    }

    public int getCachedState() {
        return cachedState;
    }

    public void setCached(boolean cached) {
        cachedState = cached ? 2 : 1;
    }

    public short getAdvance() {
        return getFlatStruct().advance();
    }

    public short getFlags() {
        return getFlatStruct().flags();
    }

    // Reuses one struct per thread and points it at this glyph's entry.
    public final FlatStruct getFlatStruct() {
        FlatStruct tempStruct = SHARED_BUFFER.get();
        if (tempStruct == null) {
            tempStruct = new FlatStruct();
            SHARED_BUFFER.set(tempStruct);
        }
        // The struct must be re-pointed on every call, because an earlier call for a different
        // glyph on this thread may have moved it.
        source.glxgxfl().sjhddsgns(tempStruct, index);
        return tempStruct;
    }

    public boolean isSupported() {
        return getFlatStruct().isSupported();
    }

    public void draw(Canvas canvas, float x, float y, Paint paint) {
        androidx.emoji2.text.fkgafb compat = source;
        Typeface original = compat.rissvex();
        // The caller's typeface is saved first and restored after drawing, so the paint leaves
        // this method unchanged.
        Typeface oldTypeface = paint.getTypeface();
        paint.setTypeface(original);
        // Text position is index * 2 with 2 as the count argument, so glyph 3 starts at position
        // 6.
        canvas.drawText(compat.arrfjha(), index * 2, 2, x, y, paint);
        paint.setTypeface(oldTypeface);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(super.toString())
                .append(", id:").append(Integer.toHexString(getId()))
                .append(", codepoints:");
        // Each getCodepoint call refills the shared struct, so output stays correct even if
        // another glyph used it in between.
        final int codepointCount = getCodepointCount();
        for (int i = 0; i < codepointCount; i++) {
            builder.append(Integer.toHexString(getCodepoint(i))).append(" ");
        }
        return builder.toString();
    }
}
