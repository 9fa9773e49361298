/*
 * Stand-in for androidx.emoji2.text.EmojiCompat (androidx.emoji2:emoji2), which is served only inside an AAR. Members
 * called by the code only. No emoji font is configured or loaded here, so the load state stays LOAD_STATE_DEFAULT and
 * text is returned as given.
 */
package androidx.emoji2.text;

public class EmojiCompat {
    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;
    public static final int LOAD_STATE_DEFAULT = 3;

    private static final EmojiCompat INSTANCE = new EmojiCompat();

    public static EmojiCompat get() {
        return INSTANCE;
    }

    public int getLoadState() {
        return LOAD_STATE_DEFAULT;
    }

    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }
}
