/*
 * Builds and maintains the layered background of an ActionButton from styled attributes: a filled
 * shape tinted with the background tint, a stroke-only shape above it, and a ripple, all wrapped
 * in an InsetDrawable whose insets are also added to the view's padding. loadFromAttributes must
 * run first, and it takes one of two paths. With an explicit background attribute it hands the
 * tint to the view's own support tint; otherwise createBackground builds the layers through
 * updateBackground. Later setters update the stored fields and then reach into the live layers
 * through findShapeLayer, so the layer order set in createBackground is what the layer getters
 * rely on.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

public class ButtonBackgroundHelper {
    public static final boolean IS_PRE_LOLLIPOP = false;
    public static final boolean IS_LOLLIPOP = true;

    public final ActionButton view;
    public ShapeModel shapeAppearanceModel;
    /**
     * Mask layer of the ripple: on the RippleDrawable path an opaque shape with the same outline,
     * otherwise a FallbackRipple tinted with the ripple color; each createBackground call builds a
     * new one.
     */
    public Drawable rippleMask;
    /**
     * Outermost layer drawable from the last createBackground: the RippleDrawable itself on the
     * ripple path, or the three-layer stack before it is wrapped in the InsetDrawable; null until
     * a background is built, which makes the shape getters return null.
     */
    public LayerDrawable layerDrawable;
    public int insetLeft;
    public int insetTop;
    public int insetBottom;
    public int insetRight;
    public int cornerRadius;
    public int strokeWidth;
    public ColorStateList backgroundTintList;
    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public boolean checkable;
    public boolean compatPadding = false;
    /**
     * Set once the background comes from the view's own background attribute; after that, inset
     * and shape changes stop rebuilding the drawable.
     */
    public boolean backgroundOverwritten = false;
    public int elevation;
    public boolean shadowEnabled;
    /**
     * Tells an explicit corner radius apart from the default 0, so setCornerRadius applies even a
     * first value that equals the field.
     */
    public boolean shapeSet = false;

    public int getInsetBottom() {
        return insetBottom;
    }

    /**
     * Both inset setters go through setInsets and pass the other inset unchanged.
     */
    public void setInsetBottom(int i) {
        setInsets(insetTop, i);
    }

    public int getInsetTop() {
        return insetTop;
    }

    public void setInsetTop(int i) {
        setInsets(i, insetBottom);
    }

    public ButtonBackgroundHelper(ActionButton view, ShapeModel shapeModel) {
        this.shadowEnabled = true;
        this.view = view;
        this.shapeAppearanceModel = shapeModel;
    }

    /**
     * Padding is read before the background is replaced and rewritten afterwards as the original
     * padding plus the insets, e.g. top padding 12 with insetTop 6 becomes 18.
     */
    public void loadFromAttributes(TypedArray typedArray) {
        this.insetLeft = typedArray.getDimensionPixelOffset(StyleableIds.insetLeft, 0);
        this.insetRight = typedArray.getDimensionPixelOffset(StyleableIds.insetRight, 0);
        this.insetTop = typedArray.getDimensionPixelOffset(StyleableIds.insetTop, 0);
        this.insetBottom = typedArray.getDimensionPixelOffset(StyleableIds.insetBottom, 0);
        if (typedArray.hasValue(StyleableIds.cornerRadius)) {
            // Only read when the attribute is present, so the -1 default never reaches
            // withCornerSize.
            this.cornerRadius = typedArray.getDimensionPixelSize(StyleableIds.cornerRadius, -1);
            setShapeAppearance(this.shapeAppearanceModel.withCornerSize(this.cornerRadius));
            this.shapeSet = true;
        }
        this.strokeWidth = typedArray.getDimensionPixelSize(StyleableIds.strokeWidth, 0);
        // An absent tint mode (-1) falls back to SRC_IN.
        this.backgroundTintMode = PorterDuffModeParser.parseTintMode(typedArray.getInt(StyleableIds.backgroundTintMode, -1), PorterDuff.Mode.SRC_IN);
        this.backgroundTintList = new StyledAttributes(this.view.getContext(), typedArray).getColorStateList(StyleableIds.backgroundTint);
        this.strokeColor = new StyledAttributes(this.view.getContext(), typedArray).getColorStateList(StyleableIds.strokeColor);
        this.rippleColor = new StyledAttributes(this.view.getContext(), typedArray).getColorStateList(StyleableIds.rippleColor);
        this.checkable = typedArray.getBoolean(StyleableIds.checkable, false);
        this.elevation = typedArray.getDimensionPixelSize(StyleableIds.elevation, 0);
        this.shadowEnabled = typedArray.getBoolean(StyleableIds.shadowEnabled, true);
        int paddingStart = ViewClipping.getPaddingStart(this.view);
        int paddingTop = this.view.getPaddingTop();
        int paddingEnd = ViewClipping.getPaddingEnd(this.view);
        int paddingBottom = this.view.getPaddingBottom();
        // With an explicit background attribute no drawable is built; the tint goes to the view's
        // support tint instead.
        if (typedArray.hasValue(StyleableIds.background)) {
            overwriteBackground();
        } else {
            updateBackground();
        }
        ViewClipping.setPadding(this.view, paddingStart + this.insetLeft, paddingTop + this.insetTop, paddingEnd + this.insetRight, paddingBottom + this.insetBottom);
    }

    public boolean isBackgroundOverwritten() {
        return this.backgroundOverwritten;
    }

    /**
     * Rebuilding the shape is skipped only for a repeat of an already applied radius; before any
     * radius was set, even 0 is applied.
     */
    public void setCornerRadius(int i) {
        if (this.shapeSet && this.cornerRadius == i) {
            return;
        }
        this.cornerRadius = i;
        this.shapeSet = true;
        setShapeAppearance(this.shapeAppearanceModel.withCornerSize(i));
    }

    public int getCornerRadius() {
        return this.cornerRadius;
    }

    /**
     * Marks the background as owned by the view and forwards the stored tint list and mode to its
     * support tint, leaving layerDrawable untouched.
     */
    public void overwriteBackground() {
        this.backgroundOverwritten = true;
        this.view.setSupportBackgroundTintList(this.backgroundTintList);
        this.view.setSupportBackgroundTintMode(this.backgroundTintMode);
    }

    public StrokeShape getShapeDrawable() {
        // Picks layer 2 when the drawable has more than two layers and layer 1 when it has exactly
        // two; returns null with no drawable or with a single layer.
        LayerDrawable layerDrawable = this.layerDrawable;
        return (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) ? null : this.layerDrawable.getNumberOfLayers() > 2 ? (StrokeShape) this.layerDrawable.getDrawable(2) : (StrokeShape) this.layerDrawable.getDrawable(1);
    }

    public final MaterialShape getStrokeShapeDrawable() {
        return findShapeLayer(true);
    }

    public MaterialShape getBackgroundShapeDrawable() {
        return findShapeLayer(false);
    }

    /**
     * On the ripple path, layer 0 of the RippleDrawable is the InsetDrawable around the two-shape
     * stack, so the stack is unwrapped first; index 0 is the stroke shape and index 1 the filled
     * background, matching the order in createBackground.
     */
    public final MaterialShape findShapeLayer(boolean z) {
        LayerDrawable layerDrawable = this.layerDrawable;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        return (MaterialShape) (IS_LOLLIPOP ? (LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable() : this.layerDrawable).getDrawable(!z ? 1 : 0);
    }

    public void setStrokeColor(ColorStateList colorStateList) {
        // The comparison is by reference, so an equal but distinct ColorStateList still triggers a
        // stroke update.
        if (this.strokeColor != colorStateList) {
            this.strokeColor = colorStateList;
            updateStroke();
        }
    }

    public ColorStateList getStrokeColor() {
        return this.strokeColor;
    }

    public void setStrokeWidth(int i) {
        if (this.strokeWidth != i) {
            this.strokeWidth = i;
            updateStroke();
        }
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setBackgroundTintList(ColorStateList colorStateList) {
        if (this.backgroundTintList != colorStateList) {
            this.backgroundTintList = colorStateList;
            // The live background layer is retinted in place; without a built drawable only the
            // field changes, and the next createBackground picks it up.
            if (getBackgroundShapeDrawable() != null) {
                DrawableCompat.setTintList(getBackgroundShapeDrawable(), this.backgroundTintList);
            }
        }
    }

    public ColorStateList getBackgroundTintList() {
        return this.backgroundTintList;
    }

    public void setBackgroundTintMode(PorterDuff.Mode mode) {
        if (this.backgroundTintMode != mode) {
            this.backgroundTintMode = mode;
            // A null mode is stored but not applied to the layer.
            if (getBackgroundShapeDrawable() == null || this.backgroundTintMode == null) {
                return;
            }
            DrawableCompat.setTintMode(getBackgroundShapeDrawable(), this.backgroundTintMode);
        }
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return this.backgroundTintMode;
    }

    public void setRippleColor(ColorStateList colorStateList) {
        if (this.rippleColor != colorStateList) {
            this.rippleColor = colorStateList;
            // RippleColors sanitizes the new color before it reaches the ripple.
            if (IS_LOLLIPOP && (this.view.getBackground() instanceof RippleDrawable)) {
                ((RippleDrawable) this.view.getBackground()).setColor(RippleColors.sanitize(colorStateList));
            } else if (IS_LOLLIPOP || !(this.view.getBackground() instanceof FallbackRipple)) {
            } else {
                ((FallbackRipple) this.view.getBackground()).setTintList(RippleColors.sanitize(colorStateList));
            }
        }
    }

    public ColorStateList getRippleColor() {
        return this.rippleColor;
    }

    public void setShapeAppearance(ShapeModel shapeModel) {
        this.shapeAppearanceModel = shapeModel;
        updateShapeAppearance(shapeModel);
    }

    /**
     * Tints the live background layer with a single color without changing backgroundTintList, so
     * a rebuild brings back the stored tint list.
     */
    public void setBackgroundTint(int i) {
        if (getBackgroundShapeDrawable() != null) {
            getBackgroundShapeDrawable().setTint(i);
        }
    }

    public ShapeModel getShapeAppearance() {
        return this.shapeAppearanceModel;
    }

    public void setCheckable(boolean z) {
        this.checkable = z;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public void setCompatPadding(boolean z) {
        // The stroke layer's color depends on compatPadding, so the stroke is refreshed right
        // away.
        this.compatPadding = z;
        updateStroke();
    }

    public void setShadowEnabled(boolean z) {
        this.shadowEnabled = z;
    }

    public boolean isShadowEnabled() {
        return this.shadowEnabled;
    }

    public final void updateBackground() {
        // The new drawable gets the stored elevation and the view's current drawable state;
        // otherwise it would draw in its default state until the next state change.
        this.view.setInternalBackground(createBackground());
        MaterialShape backgroundShapeDrawable = getBackgroundShapeDrawable();
        if (backgroundShapeDrawable != null) {
            backgroundShapeDrawable.setElevation(this.elevation);
            backgroundShapeDrawable.setState(this.view.getDrawableState());
        }
    }

    public final void updateStroke() {
        MaterialShape backgroundShapeDrawable = getBackgroundShapeDrawable();
        MaterialShape strokeShapeDrawable = getStrokeShapeDrawable();
        if (backgroundShapeDrawable != null) {
            // The filled layer carries the configured stroke color. The stroke layer uses the same
            // width, but takes a theme color only with compatPadding and color 0 otherwise.
            // Nothing happens when no background has been built.
            backgroundShapeDrawable.setStroke(this.strokeWidth, this.strokeColor);
            if (strokeShapeDrawable != null) {
                strokeShapeDrawable.setStroke(this.strokeWidth, this.compatPadding ? ColorResolver.resolve(this.view.getContext(), ThemeAttrIds.strokeColorAttr, 0) : 0);
            }
        }
    }

    public final Drawable createBackground() {
        // Filled layer: it takes the tint list, the tint mode when that is non-null, and the
        // configured stroke.
        MaterialShape materialShape = new MaterialShape(this.shapeAppearanceModel);
        materialShape.initializeWithContext(this.view.getContext());
        DrawableCompat.setTintList(materialShape, this.backgroundTintList);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(materialShape, mode);
        }
        materialShape.setStroke(this.strokeWidth, this.strokeColor);
        // Stroke layer: tint 0 leaves its fill transparent, so only its outline shows above the
        // filled layer.
        MaterialShape materialShape2 = new MaterialShape(this.shapeAppearanceModel);
        materialShape2.setTint(0);
        materialShape2.setStroke(this.strokeWidth, this.compatPadding ? ColorResolver.resolve(this.view.getContext(), ThemeAttrIds.strokeColorAttr, 0) : 0);
        // Ripple path: the insets apply only to the content stack inside the RippleDrawable, while
        // the mask, tinted -1 for full opacity, clips the ripple to the same shape.
        if (IS_LOLLIPOP) {
            this.rippleMask = new MaterialShape(this.shapeAppearanceModel);
            DrawableCompat.setTint(this.rippleMask, -1);
            this.layerDrawable = new RippleDrawable(RippleColors.sanitize(this.rippleColor), wrapInset(new LayerDrawable(new Drawable[]{materialShape2, materialShape})), this.rippleMask);
            return this.layerDrawable;
        } else {
            // Otherwise the ripple is a third, topmost layer, and the whole stack, ripple
            // included, is inset.
            this.rippleMask = new FallbackRipple(this.shapeAppearanceModel);
            DrawableCompat.setTintList(this.rippleMask, RippleColors.sanitize(this.rippleColor));
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{materialShape2, materialShape, this.rippleMask});
            this.layerDrawable = layerDrawable;
            return wrapInset(layerDrawable);
        }
    }

    public final InsetDrawable wrapInset(Drawable drawable) {
        return new InsetDrawable(drawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
    }

    public final void updateShapeAppearance(ShapeModel shapeModel) {
        // This padding-preserving rebuild runs only when IS_PRE_LOLLIPOP is true and the
        // background is not overwritten; otherwise the existing layers receive the new model in
        // place.
        if (IS_PRE_LOLLIPOP && !this.backgroundOverwritten) {
            int paddingStart = ViewClipping.getPaddingStart(this.view);
            int paddingTop = this.view.getPaddingTop();
            int paddingEnd = ViewClipping.getPaddingEnd(this.view);
            int paddingBottom = this.view.getPaddingBottom();
            updateBackground();
            ViewClipping.setPadding(this.view, paddingStart, paddingTop, paddingEnd, paddingBottom);
            return;
        }
        if (getBackgroundShapeDrawable() != null) {
            getBackgroundShapeDrawable().setShapeAppearanceModel(shapeModel);
        }
        if (getStrokeShapeDrawable() != null) {
            getStrokeShapeDrawable().setShapeAppearanceModel(shapeModel);
        }
        if (getShapeDrawable() != null) {
            getShapeDrawable().setShapeAppearanceModel(shapeModel);
        }
    }

    /**
     * Padding is read before the rebuild and then shifted by the change in each inset, e.g. top
     * padding 20 with insetTop going from 4 to 6 becomes 22; start and end padding are restored
     * unchanged.
     */
    public final void setInsets(int i, int i2) {
        int paddingStart = ViewClipping.getPaddingStart(this.view);
        int paddingTop = this.view.getPaddingTop();
        int paddingEnd = ViewClipping.getPaddingEnd(this.view);
        int paddingBottom = this.view.getPaddingBottom();
        int i3 = this.insetTop;
        int i4 = this.insetBottom;
        this.insetTop = i;
        this.insetBottom = i2;
        // An overwritten background is not rebuilt, but the padding shift still applies.
        if (!this.backgroundOverwritten) {
            updateBackground();
        }
        ViewClipping.setPadding(this.view, paddingStart, (paddingTop + i) - i3, paddingEnd, (paddingBottom + i2) - i4);
    }
}
