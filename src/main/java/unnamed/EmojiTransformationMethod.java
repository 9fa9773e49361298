/*
 * Wraps another TransformationMethod so displayed text goes through the wrapped method first and
 * then through EmojiCompat. Focus changes are only forwarded. The delegate may be null, and then
 * text goes straight to the EmojiCompat step.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

public class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod delegate;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    @Override
    public CharSequence getTransformation(CharSequence sequence, View view) {
        // Layout editor previews skip both the delegate and EmojiCompat and return the text
        // untouched.
        if (view.isInEditMode()) {
            return sequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            sequence = transformationMethod.getTransformation(sequence, view);
        }
        // EmojiCompat processes the text only when the delegate's result is non-null and the load
        // state equals 1. Otherwise the text is returned as it is.
        return (sequence != null && EmojiCompat.get().getLoadState() == 1) ? EmojiCompat.get().process(sequence) : sequence;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sequence, boolean z, int i, Rect rect) {
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, sequence, z, i, rect);
        }
    }

    public TransformationMethod getDelegate() {
        return this.delegate;
    }
}
