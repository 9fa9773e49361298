package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.SurfaceView;

/**
 * Diagnostics of what a slot shows: a one-line description of the slot, luma summaries of captured frames, and a
 * short sampling run that compares the app's leash with the pane window and logs each pair.
 */
public final class FrameProbe {
    public static final FrameProbe instance = new FrameProbe();
    /** A luma range above this across a sample counts as content. */
    public static final int CONTENT_SPREAD = 24;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final String describeSlotSafe(Context context, int slotIndex, Display display, Integer displayId,
            SurfaceView view, String state) {
        try {
            return "slot=" + slotIndex + " display=" + (display != null ? display.getDisplayId() + ":"
                    + display.getName() + ":" + display.getState() : "none") + " requested=" + displayId
                    + " view=" + view.getWidth() + "x" + view.getHeight() + " shown=" + view.isShown()
                    + " surface=" + view.getHolder().getSurface().isValid() + " " + state;
        } catch (Throwable e) {
            return "slot=" + slotIndex + " describe failed " + e;
        }
    }

    /** "content" or "flat", with the mean and spread of the luma; null for an empty bitmap. */
    public final String summarizeBitmap(Bitmap bitmap) {
        int[] luma = luma(bitmap);
        if (luma.length == 0) return null;
        int min = 255, max = 0;
        long sum = 0;
        for (int value : luma) {
            min = Math.min(min, value);
            max = Math.max(max, value);
            sum += value;
        }
        int spread = max - min;
        return (spread > CONTENT_SPREAD ? "content" : "flat") + " mean=" + (sum / luma.length) + " spread=" + spread;
    }

    public final boolean hasContent(Bitmap bitmap) {
        int[] luma = luma(bitmap);
        int min = 255, max = 0;
        for (int value : luma) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return luma.length > 0 && max - min > CONTENT_SPREAD;
    }

    /** Integer luma weights 0.3, 0.6, 0.1, as the slot samples use. */
    public static int[] luma(Bitmap bitmap) {
        int count = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[count];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < count; i++) {
            int pixel = pixels[i];
            pixels[i] = (Color.red(pixel) * 3 + Color.green(pixel) * 6 + Color.blue(pixel)) / 10;
        }
        return pixels;
    }

    /**
     * Captures the app's frame and the pane's frame {@code samples} times, {@code intervalMs} apart, logs each pair
     * under the label, then runs done (if any).
     */
    public final void startSampling(String label, Action appFrame, Action paneFrame, int samples, long intervalMs,
            Action done) {
        sample(label, appFrame, paneFrame, 0, samples, intervalMs, done);
    }

    /** Bit 8 leaves samples out (3), bit 16 the interval (100 ms). */
    public static void startSamplingDefault(FrameProbe probe, String label, Action appFrame, Action paneFrame,
            int samples, long intervalMs, Action done, int mask, Object marker) {
        probe.startSampling(label, appFrame, paneFrame, (mask & 8) != 0 ? 3 : samples,
                (mask & 16) != 0 ? 100L : intervalMs, done);
    }

    public final void sample(String label, Action appFrame, Action paneFrame, int index, int samples,
            long intervalMs, Action done) {
        if (index >= samples) {
            if (done != null) done.invoke();
            return;
        }
        Logger.instance.info("frame_probe", label + " sample=" + index + " app=" + summarize(appFrame)
                + " pane=" + summarize(paneFrame));
        handler.postDelayed(() -> sample(label, appFrame, paneFrame, index + 1, samples, intervalMs, done),
                intervalMs);
    }

    public final String summarize(Action frame) {
        try {
            Bitmap bitmap = (Bitmap) frame.invoke();
            if (bitmap == null) return "none";
            String summary = summarizeBitmap(bitmap);
            bitmap.recycle();
            return summary != null ? summary : "empty";
        } catch (Throwable e) {
            return "capture failed " + e;
        }
    }
}
