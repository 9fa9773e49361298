/*
 * Keeps one InputFilterDelegate per EditText. applyStyleAttributes reads the enabled attribute and
 * forwards it to the delegate. Input connections are always wrapped by the delegate; key listeners
 * are wrapped only when they are not number listeners.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Routes the key listeners and input connections of an EditText through a shared delegate.
 */
public class EditTextHelper {
    public final EditText editText;
    public final InputFilterDelegate delegate;

    public EditTextHelper(EditText editText) {
        this.editText = editText;

        this.delegate = new InputFilterDelegate(editText, false);
    }

    public void applyStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = this.editText.getContext();
        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds4.styleableAttrs, defStyleAttr, 0);

        // Enabled stays true when the style doesn't set the attribute.
        boolean enabled = true;
        try {
            if (attributes.hasValue(AttrIds4.attrEnabled)) {
                enabled = attributes.getBoolean(AttrIds4.attrEnabled, true);
            }
        }
        finally {
            // Recycled in finally so the TypedArray is released even if reading it throws.
            attributes.recycle();
        }

        this.setEditorEnabled(enabled);
    }

    public boolean isTextKeyListener(KeyListener listener) {
        // Anything that isn't a NumberKeyListener counts as text, including null.
        return !(listener instanceof NumberKeyListener);
    }

    public void setEditorEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }

    public InputConnection createInputConnection(
            InputConnection connection, EditorInfo editorInfo) {
        return this.delegate.wrapInputConnection(connection, editorInfo);
    }

    public KeyListener wrapKeyListener(KeyListener listener) {
        // Number listeners are returned untouched, bypassing the delegate.
        if (this.isTextKeyListener(listener)) {
            return this.delegate.wrapKeyListener(listener);
        }

        return listener;
    }
}
