package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a card view hands to its implementation (cardview CardViewDelegate): its background, its flags and a way to
 * set the padding that makes room for the shadow.
 */
public interface CardViewRef {
    void setCardBackground(Drawable drawable);

    Drawable getCardBackground();

    boolean getUseCompatPadding();

    boolean getPreventCornerOverlap();

    void setPadding(int left, int top, int right, int bottom);

    View getCardView();
}
