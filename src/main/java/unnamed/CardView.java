package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/** A rounded card in the card colour of the theme, holding the rows of a settings section. */
public class CardView extends FrameLayout {
    public CardView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ThemeColors.INSTANCE.getCardColor(context));
        background.setCornerRadius(16.0f * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        setClipToOutline(true);
    }
}
