package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * The work of a card view, done differently per platform level (cardview CardViewImpl).
 */
public interface CardViewDelegate {
    void initialize(CardViewRef cardView, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation);

    void setRadius(CardViewRef cardView, float radius);

    float getRadius(CardViewRef cardView);

    void setElevation(CardViewRef cardView, float elevation);

    float getElevation(CardViewRef cardView);

    void onInit();

    void setMaxElevation(CardViewRef cardView, float maxElevation);

    float getMaxRadius(CardViewRef cardView);

    float getMinWidth(CardViewRef cardView);

    float getMinHeight(CardViewRef cardView);

    void updatePadding(CardViewRef cardView);

    void applyPadding(CardViewRef cardView);

    void refreshRadius(CardViewRef cardView);

    void setBackgroundColor(CardViewRef cardView, ColorStateList color);

    ColorStateList getBackgroundColor(CardViewRef cardView);
}
