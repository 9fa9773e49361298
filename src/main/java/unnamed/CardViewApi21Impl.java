/*
 * Keeps the card's background color, corner radius and maximum elevation inside a
 * RoundRectDrawable installed as the card background, while elevation itself is read from and
 * written to the platform view. initialize must run before any other method, because every
 * accessor casts the card background to RoundRectDrawable. Radius changes go through setRadius,
 * which updates the drawable and then recomputes the padding from it.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

/** API 21+ delegate: tracks radius via {@link RoundRectDrawable} and sets the card view's elevation. */
public class CardViewApi21Impl implements CardViewDelegate {

    @Override
    public float getMinWidth(CardViewRef cardView) {
        // The minimum size is twice the drawable's maximum radius, e.g. a maximum radius of 8
        // gives a minimum of 16 in each direction.
        return getMaxRadius(cardView) * 2.0f;
    }

    @Override
    public float getMinHeight(CardViewRef cardView) {
        return getMaxRadius(cardView) * 2.0f;
    }

    @Override
    public void updatePadding(CardViewRef cardView) {
        // Re-applying the current radius makes the drawable re-read the compat-padding and
        // corner-overlap flags and then reapplies the padding.
        setRadius(cardView, getRadius(cardView));
    }

    @Override
    public void applyPadding(CardViewRef cardView) {
        // Without compat padding, the card gets no inset at all.
        if (!cardView.getUseCompatPadding()) {
            cardView.setPadding(0, 0, 0, 0);
            return;
        }
        float radius = getRadius(cardView);
        float maxRadius = getMaxRadius(cardView);
        // ceil rounds fractional insets up, so 3.2 becomes 4 px; the horizontal value goes on both
        // left and right, and the vertical value on both top and bottom.
        int horizontalPadding = (int) Math.ceil(ShadowMath.horizontalPadding(radius, maxRadius, cardView.getPreventCornerOverlap()));
        int verticalPadding = (int) Math.ceil(ShadowMath.verticalPadding(radius, maxRadius, cardView.getPreventCornerOverlap()));
        cardView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public float getRadius(CardViewRef cardView) {
        return getDelegateDrawable(cardView).getRadius();
    }

    @Override
    public float getElevation(CardViewRef cardView) {
        return cardView.getCardView().getElevation();
    }

    @Override
    public void refreshRadius(CardViewRef cardView) {
        setRadius(cardView, getRadius(cardView));
    }

    @Override
    public void setBackgroundColor(CardViewRef cardView, ColorStateList color) {
        getDelegateDrawable(cardView).setColor(color);
    }

    @Override
    public void setRadius(CardViewRef cardView, float radius) {
        // The drawable is updated first, because applyPadding reads the radius and maximum radius
        // back from it.
        getDelegateDrawable(cardView).setRadiusWithPadding(radius, cardView.getUseCompatPadding(), cardView.getPreventCornerOverlap());
        applyPadding(cardView);
    }

    @Override
    public ColorStateList getBackgroundColor(CardViewRef cardView) {
        return getDelegateDrawable(cardView).getColor();
    }

    @Override
    public float getMaxRadius(CardViewRef cardView) {
        return getDelegateDrawable(cardView).getMaxRadius();
    }

    @Override
    public void initialize(CardViewRef cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        // Must come first, since each later call reaches the drawable through the card background.
        cardView.setCardBackground(new RoundRectDrawable(backgroundColor, radius));
        View actualCardView = cardView.getCardView();
        actualCardView.setClipToOutline(true);
        actualCardView.setElevation(elevation);
        setMaxElevation(cardView, maxElevation);
        // setRadius runs last so the padding is computed once the drawable holds the final radius
        // and maximum elevation.
        setRadius(cardView, radius);
    }

    @Override
    public void setMaxElevation(CardViewRef cardView, float maxElevation) {
        getDelegateDrawable(cardView).setMaxElevation(maxElevation);
    }

    @Override
    public void onInit() {
    }

    @Override
    public void setElevation(CardViewRef cardView, float elevation) {
        cardView.getCardView().setElevation(elevation);
    }

    public final RoundRectDrawable getDelegateDrawable(CardViewRef cardView) {
        // Throws ClassCastException if the card background has been replaced by another drawable
        // type.
        return (RoundRectDrawable) cardView.getCardBackground();
    }
}
