package unnamed;

/**
 * Styleable arrays and attribute positions of the compound button, checked text view and emoji-enabled edit text
 * attributes.
 */
public abstract class AttrIds4 {
    public static int[] COMPOUND_BUTTON = R.styleable.CompoundButtonCompat;
    public static int button = R.styleable.CompoundButtonCompat_android_button;
    public static int buttonCompat = R.styleable.CompoundButtonCompat_buttonCompat;
    public static int buttonTint = R.styleable.CompoundButtonCompat_buttonTint;
    public static int buttonTintMode = R.styleable.CompoundButtonCompat_buttonTintMode;
    public static int[] CheckedTextView = R.styleable.CheckedTextViewCompat;
    public static int checkMark = R.styleable.CheckedTextViewCompat_android_checkMark;
    public static int checkMarkCompat = R.styleable.CheckedTextViewCompat_checkMarkCompat;
    public static int checkMarkTint = R.styleable.CheckedTextViewCompat_checkMarkTint;
    public static int checkMarkTintMode = R.styleable.CheckedTextViewCompat_checkMarkTintMode;
    public static int[] styleableAttrs = R.styleable.EmojiEditText;
    public static int attrEnabled = R.styleable.EmojiEditText_emojiCompatEnabled;
}
