package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Emoji support of an EditText (emoji2 EmojiEditTextHelper): entered text is processed for emoji
 * while enabled, and the key listener and input connection delete an emoji as a whole.
 */
public class InputFilterDelegate {
    public final EditText editText;
    public boolean enabled = true;

    /**
     * EmojiCompat.get() always answers here, so whether it is expected to be initialised (z)
     * changes nothing.
     */
    public InputFilterDelegate(EditText editText, boolean z) {
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * Only insertions are processed, and only once EmojiCompat has loaded; the emoji spans
             * are set on the edited text in place.
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!editText.isInEditMode() && InputFilterDelegate.this.enabled && before <= count
                        && s instanceof Spannable && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                    EmojiCompat.get().process(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Switches only the processing of entered text; deletion keeps treating emoji as a whole.
     */
    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (keyListener == null || keyListener instanceof EmojiKeyListener) {
            return keyListener;
        }
        return new EmojiKeyListener(keyListener);
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        if (inputConnection == null || inputConnection instanceof EmojiInputConnection) {
            return inputConnection;
        }
        return new EmojiInputConnection(this.editText, inputConnection);
    }

    /**
     * Widens a deletion of before and after chars around the cursor to whole emoji spans and
     * deletes it. False, leaving the deletion to the caller, without a cursor, with nothing to
     * delete or with no emoji in the range.
     */
    public static boolean deleteEmoji(InputConnection inputConnection, Editable content, int before, int after) {
        int selectionStart = content == null ? -1 : Selection.getSelectionStart(content);
        if (before < 0 || after < 0 || selectionStart == -1 || selectionStart != Selection.getSelectionEnd(content)) {
            return false;
        }
        int start = Math.max(selectionStart - before, 0);
        int end = Math.min(selectionStart + after, content.length());
        // An empty range would pick up an emoji that only touches the cursor, e.g. the one after
        // it on a delete at the start of the text.
        if (start == end) {
            return false;
        }
        EmojiSpan[] spans = content.getSpans(start, end, EmojiSpan.class);
        if (spans.length == 0) {
            return false;
        }
        for (EmojiSpan span : spans) {
            start = Math.min(content.getSpanStart(span), start);
            end = Math.max(content.getSpanEnd(span), end);
        }
        if (inputConnection != null) {
            inputConnection.beginBatchEdit();
        }
        content.delete(start, end);
        if (inputConnection != null) {
            inputConnection.endBatchEdit();
        }
        return true;
    }

    /**
     * Delete and forward delete without modifier keys remove the emoji next to the cursor as a
     * whole; every other key goes to the wrapped listener.
     */
    public static final class EmojiKeyListener implements KeyListener {
        public final KeyListener delegate;

        public EmojiKeyListener(KeyListener keyListener) {
            this.delegate = keyListener;
        }

        @Override
        public int getInputType() {
            return this.delegate.getInputType();
        }

        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            boolean deleteKey = keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL;
            if (deleteKey && KeyEvent.metaStateHasNoModifiers(event.getMetaState())
                    && deleteEmoji(null, content, keyCode == KeyEvent.KEYCODE_DEL ? 1 : 0, keyCode == KeyEvent.KEYCODE_DEL ? 0 : 1)) {
                MetaKeyKeyListener.adjustMetaAfterKeypress(content);
                return true;
            }
            return this.delegate.onKeyDown(view, content, keyCode, event);
        }

        @Override
        public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
            return this.delegate.onKeyUp(view, content, keyCode, event);
        }

        @Override
        public boolean onKeyOther(View view, Editable content, KeyEvent event) {
            return this.delegate.onKeyOther(view, content, event);
        }

        @Override
        public void clearMetaKeyState(View view, Editable content, int states) {
            this.delegate.clearMetaKeyState(view, content, states);
        }
    }

    /**
     * Surrounding-text deletions from the keyboard remove any emoji they touch as a whole.
     */
    public static final class EmojiInputConnection extends InputConnectionWrapper {
        public final EditText editText;

        public EmojiInputConnection(EditText editText, InputConnection inputConnection) {
            super(inputConnection, false);
            this.editText = editText;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            return deleteEmoji(this, this.editText.getEditableText(), beforeLength, afterLength)
                    || super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * The code point counts are turned into char counts around the cursor, within the text.
         */
        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            Editable content = this.editText.getEditableText();
            int cursor = content == null ? -1 : Selection.getSelectionStart(content);
            if (cursor != -1 && beforeLength >= 0 && afterLength >= 0) {
                int start = Character.offsetByCodePoints(content, cursor, -Math.min(beforeLength, Character.codePointCount(content, 0, cursor)));
                int end = Character.offsetByCodePoints(content, cursor, Math.min(afterLength, Character.codePointCount(content, cursor, content.length())));
                if (deleteEmoji(this, content, cursor - start, end - cursor)) {
                    return true;
                }
            }
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }
    }
}
