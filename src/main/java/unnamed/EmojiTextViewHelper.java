package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Adds emoji processing to a TextView through an input filter and a transformation method, while
 * enabled (appcompat AppCompatEmojiTextHelper with emoji2 EmojiTextViewHelper).
 */
public class EmojiTextViewHelper {
    public final TextView textView;
    public boolean enabled = true;

    public EmojiTextViewHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Reads emojiCompatEnabled, true when absent. The TypedArray is recycled even if reading it
     * throws.
     */
    public void initialize(AttributeSet attributeSet, int i) {
        Context context = this.textView.getContext();
        TypedArray a = context.obtainStyledAttributes(attributeSet, AttrIds4.styleableAttrs, i, 0);
        boolean enabled = true;
        try {
            if (a.hasValue(AttrIds4.attrEnabled)) {
                enabled = a.getBoolean(AttrIds4.attrEnabled, true);
            }
        } finally {
            a.recycle();
        }
        setEnabled(enabled);
    }

    /**
     * All caps replaces the transformation method, so the emoji one is put back around it.
     */
    public void setAllCaps(boolean z) {
        if (z) {
            updateTransformationMethod();
        }
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
        updateTransformationMethod();
        this.textView.setFilters(processFilters(this.textView.getFilters()));
    }

    /**
     * While enabled the emoji filter is added once; while disabled it is taken out.
     */
    public InputFilter[] processFilters(InputFilter[] inputFilterArr) {
        int index = -1;
        for (int i = 0; i < inputFilterArr.length; i++) {
            if (inputFilterArr[i] instanceof EmojiInputFilter) {
                index = i;
            }
        }
        if (this.enabled && index == -1) {
            InputFilter[] filters = new InputFilter[inputFilterArr.length + 1];
            System.arraycopy(inputFilterArr, 0, filters, 0, inputFilterArr.length);
            filters[inputFilterArr.length] = new EmojiInputFilter(this.textView);
            return filters;
        }
        if (!this.enabled && index != -1) {
            InputFilter[] filters = new InputFilter[inputFilterArr.length - 1];
            System.arraycopy(inputFilterArr, 0, filters, 0, index);
            System.arraycopy(inputFilterArr, index + 1, filters, index, filters.length - index);
            return filters;
        }
        return inputFilterArr;
    }

    /**
     * Password text is never wrapped, so it stays hidden.
     */
    private void updateTransformationMethod() {
        TransformationMethod method = this.textView.getTransformationMethod();
        if (this.enabled && !(method instanceof EmojiTransformationMethod) && !(method instanceof PasswordTransformationMethod)) {
            this.textView.setTransformationMethod(new EmojiTransformationMethod(method));
        } else if (!this.enabled && method instanceof EmojiTransformationMethod) {
            this.textView.setTransformationMethod(((EmojiTransformationMethod) method).getDelegate());
        }
    }

    /**
     * Marks the emoji of text entered into the view, once EmojiCompat has loaded.
     */
    public static final class EmojiInputFilter implements InputFilter {
        public final TextView textView;

        public EmojiInputFilter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (this.textView.isInEditMode() || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
                // null keeps the entered text as it is.
                return null;
            }
            // The result replaces only start..end of the source.
            return EmojiCompat.get().process(source.subSequence(start, end));
        }
    }
}
