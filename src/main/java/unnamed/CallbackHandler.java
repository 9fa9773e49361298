package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

/**
 * Hands a font request's outcome to the caller's callback on the caller's handler, whatever
 * thread the outcome was reached on.
 */
public class CallbackHandler {
    public final FontResults.FontRequestCallback callback;
    public final Handler handler;

    public CallbackHandler(FontResults.FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /** A result with code 0 carries the typeface; any other code is the failure reason. */
    public void onTypefaceResult(FontLoader.TypefaceResult result) {
        if (result.isSuccess()) {
            Typeface typeface = result.typeface;
            this.handler.post(() -> this.callback.onTypefaceResult(typeface));
        } else {
            int reason = result.result;
            this.handler.post(() -> this.callback.onTypefaceRequestFailed(reason));
        }
    }
}
