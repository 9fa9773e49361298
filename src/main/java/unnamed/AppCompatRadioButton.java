/*
 * A radio button that forwards tinting to three helpers and text handling to an emoji helper. The
 * constructor wraps the context, then creates the button, background and compound-drawable helpers
 * in that order, loading each from the same attribute set and style argument, and initializes the
 * emoji helper last. Overridden setters call the superclass first and then notify the matching
 * helper, so the helper always sees the new drawable or value. Drawable-state changes reapply
 * background and compound-drawable tints, and the support getters and setters expose each helper's
 * tint list and mode.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class AppCompatRadioButton extends RadioButton implements TintableView {
    /**
     * These three are assigned only after the superclass constructor returns, so any override
     * invoked during superclass construction sees them as null; that is why most uses check for
     * null first.
     */
    public final BackgroundTintHelper backgroundTintHelper;
    public final CompoundButtonTintHelper compoundButtonTintHelper;
    public final CompoundDrawablesTintHelper compoundDrawablesTintHelper;
    /**
     * Not final: created on first request by getEmojiTextViewHelper, so it exists even when
     * requested before the constructor body runs.
     */
    public EmojiTextViewHelper emojiTextViewHelper;

    public AppCompatRadioButton(Context context, AttributeSet attributeSet) {
        // Delegates with AttrIds3.defaultStyle as the style argument.
        this(context, attributeSet, AttrIds3.defaultStyle);
    }

    public AppCompatRadioButton(Context context, AttributeSet attributeSet, int i) {
        // The wrapped context is what the superclass stores, so the getContext() passed to
        // WidgetInitializer on the next line returns the wrapped one.
        super(ContextWrapperHelper.wrap(context), attributeSet, i);
        WidgetInitializer.initialize(this, getContext());
        CompoundButtonTintHelper compoundButtonTintHelper = new CompoundButtonTintHelper(this);
        this.compoundButtonTintHelper = compoundButtonTintHelper;
        // Each helper reads its attributes right after it is created, using the same attribute set
        // and style argument i.
        compoundButtonTintHelper.loadFromAttributes(attributeSet, i);
        BackgroundTintHelper backgroundTintHelper = new BackgroundTintHelper(this);
        this.backgroundTintHelper = backgroundTintHelper;
        backgroundTintHelper.loadFromAttributes(attributeSet, i);
        CompoundDrawablesTintHelper compoundDrawablesTintHelper = new CompoundDrawablesTintHelper(this);
        this.compoundDrawablesTintHelper = compoundDrawablesTintHelper;
        compoundDrawablesTintHelper.loadFromAttributes(attributeSet, i);
        // Goes through the lazy getter, so a helper already created by calls made during
        // superclass construction is reused rather than replaced.
        getEmojiTextViewHelper().initialize(attributeSet, i);
    }

    @Override
    public void setButtonDrawable(int i) {
        // Resolves the resource to a Drawable and routes it through the Drawable overload, so the
        // button helper is notified in only one place.
        setButtonDrawable(DrawableColors.getDrawable(getContext(), i));
    }

    private EmojiTextViewHelper getEmojiTextViewHelper() {
        EmojiTextViewHelper emojiTextViewHelper;
        // Lazy creation covers setAllCaps or setFilters arriving before the constructor body has
        // run.
        if (this.emojiTextViewHelper == null) {
            this.emojiTextViewHelper = new EmojiTextViewHelper(this);
        }
        emojiTextViewHelper = this.emojiTextViewHelper;
        return emojiTextViewHelper;
    }

    @Override
    public void drawableStateChanged() {
        // The superclass updates drawable states first; then the background and compound-drawable
        // tints are reapplied so state-dependent colours, such as a checked entry in a
        // ColorStateList, match the new state. The button helper is not called here.
        super.drawableStateChanged();
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.applyTints();
        }
        CompoundDrawablesTintHelper compoundDrawablesTintHelper = this.compoundDrawablesTintHelper;
        if (compoundDrawablesTintHelper != null) {
            compoundDrawablesTintHelper.applyTints();
        }
    }

    @Override
    public void setAllCaps(boolean z) {
        super.setAllCaps(z);
        // The emoji helper learns of the caps change after the superclass has applied it.
        getEmojiTextViewHelper().setAllCaps(z);
    }

    @Override
    public void setSupportButtonTintList(ColorStateList colorStateList) {
        CompoundButtonTintHelper compoundButtonTintHelper = this.compoundButtonTintHelper;
        if (compoundButtonTintHelper != null) {
            // With no helper, as during superclass construction, the call is dropped; the getters
            // return null in the same case.
            compoundButtonTintHelper.setButtonTintList(colorStateList);
        }
    }

    @Override
    public ColorStateList getSupportButtonTintList() {
        CompoundButtonTintHelper compoundButtonTintHelper = this.compoundButtonTintHelper;
        if (compoundButtonTintHelper != null) {
            return compoundButtonTintHelper.getButtonTintList();
        }
        return null;
    }

    @Override
    public void setSupportButtonTintMode(PorterDuff.Mode mode) {
        CompoundButtonTintHelper compoundButtonTintHelper = this.compoundButtonTintHelper;
        if (compoundButtonTintHelper != null) {
            compoundButtonTintHelper.setButtonTintMode(mode);
        }
    }

    public PorterDuff.Mode getSupportButtonTintMode() {
        CompoundButtonTintHelper compoundButtonTintHelper = this.compoundButtonTintHelper;
        if (compoundButtonTintHelper != null) {
            return compoundButtonTintHelper.getButtonTintMode();
        }
        return null;
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        // The superclass stores the drawable first, so the helper acts on the new button drawable.
        super.setButtonDrawable(drawable);
        CompoundButtonTintHelper compoundButtonTintHelper = this.compoundButtonTintHelper;
        if (compoundButtonTintHelper != null) {
            compoundButtonTintHelper.refreshOrSkip();
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        int compoundPaddingLeft = super.getCompoundPaddingLeft();
        CompoundButtonTintHelper compoundButtonTintHelper = this.compoundButtonTintHelper;
        if (compoundButtonTintHelper != null) {
            // The superclass padding goes through the helper and its result replaces it; with no
            // helper the superclass value is returned unchanged.
            return compoundButtonTintHelper.resolveResId(compoundPaddingLeft);
        }
        return compoundPaddingLeft;
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        super.setBackgroundDrawable(drawable);
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            // The helper is notified after the superclass holds the new background, receiving the
            // drawable (or, in setBackgroundResource, the resource id).
            backgroundTintHelper.onSetBackgroundDrawable(drawable);
        }
    }

    @Override
    public void setBackgroundResource(int i) {
        super.setBackgroundResource(i);
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.onSetBackgroundResource(i);
        }
    }

    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setBackgroundTintList(colorStateList);
        }
    }

    public ColorStateList getSupportBackgroundTintList() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getBackgroundTintList();
        }
        return null;
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            backgroundTintHelper.setBackgroundTintMode(mode);
        }
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        BackgroundTintHelper backgroundTintHelper = this.backgroundTintHelper;
        if (backgroundTintHelper != null) {
            return backgroundTintHelper.getBackgroundTintMode();
        }
        return null;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        CompoundDrawablesTintHelper compoundDrawablesTintHelper = this.compoundDrawablesTintHelper;
        if (compoundDrawablesTintHelper != null) {
            // This and the relative variant both notify the helper after the superclass stores the
            // drawables, so newly set drawables are covered by the tint.
            compoundDrawablesTintHelper.onCompoundDrawablesChanged();
        }
    }

    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        super.setCompoundDrawablesRelative(start, top, end, bottom);
        CompoundDrawablesTintHelper compoundDrawablesTintHelper = this.compoundDrawablesTintHelper;
        if (compoundDrawablesTintHelper != null) {
            compoundDrawablesTintHelper.onCompoundDrawablesChanged();
        }
    }

    public void setSupportCompoundDrawablesTintList(ColorStateList colorStateList) {
        this.compoundDrawablesTintHelper.setCompoundDrawablesTintList(colorStateList);
        // Tints are applied at once instead of waiting for the next drawableStateChanged; the mode
        // setter below does the same.
        this.compoundDrawablesTintHelper.applyTints();
    }

    public ColorStateList getSupportCompoundDrawablesTintList() {
        return this.compoundDrawablesTintHelper.getCompoundDrawablesTintList();
    }

    public void setSupportCompoundDrawablesTintMode(PorterDuff.Mode mode) {
        this.compoundDrawablesTintHelper.setCompoundDrawablesTintMode(mode);
        this.compoundDrawablesTintHelper.applyTints();
    }

    public PorterDuff.Mode getSupportCompoundDrawablesTintMode() {
        return this.compoundDrawablesTintHelper.getCompoundDrawablesTintMode();
    }

    public void setEmojiCompatEnabled(boolean z) {
        // Creates the emoji helper if needed, then toggles its handling.
        getEmojiTextViewHelper().setEnabled(z);
    }

    @Override
    public void setFilters(InputFilter[] inputFilterArr) {
        // The filter array is passed through the emoji helper first, so the helper's returned
        // array, not the caller's, is what the view installs.
        super.setFilters(getEmojiTextViewHelper().processFilters(inputFilterArr));
    }
}
