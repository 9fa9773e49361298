/*
 * Draws an action bar container's background by delegating to the container's own drawables. In
 * split mode only the split background is drawn; otherwise the main background is drawn, then the
 * stacked background on top when the container is stacked. The outline follows the same split or
 * non-split choice, so the shadow shape matches what is painted. Alpha and color filter calls are
 * ignored, and opacity is reported as 0, the value of PixelFormat.UNKNOWN.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ActionBarContainer;

public class ActionBarBackgroundDrawable extends Drawable {

    /**
     * Its background fields and mode flags are read again on every draw and outline call, and
     * nothing is cached, so changes to the container show on the next draw.
     */
    public final ActionBarContainer container;

    public ActionBarBackgroundDrawable(ActionBarContainer actionBarContainer) {
        this.container = actionBarContainer;
    }

    @Override
    public void draw(Canvas canvas) {
        ActionBarContainer actionBarContainer = this.container;
        // Split mode ends drawing here: the main and stacked backgrounds are never drawn in this
        // mode, even when set.
        if (actionBarContainer.mIsSplit) {
            if (actionBarContainer.mSplitBackground != null) {
                actionBarContainer.mSplitBackground.draw(canvas);
                return;
            }
            return;
        }
        if (actionBarContainer.mBackground != null) {
            actionBarContainer.mBackground.draw(canvas);
        }
        ActionBarContainer actionBarContainer2 = this.container;
        // Drawn after the main background so it paints over it; this needs both a non-null
        // drawable and the stacked flag.
        if (actionBarContainer2.mStackedBackground != null && actionBarContainer2.mIsStacked) {
            actionBarContainer2.mStackedBackground.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void getOutline(Outline outline) {
        ActionBarContainer actionBarContainer = this.container;
        if (actionBarContainer.mIsSplit) {
            // The split background is checked and the outline is taken from it.
            if (actionBarContainer.mSplitBackground != null) {
                OutlineHelper.applyOutline(actionBarContainer.mSplitBackground, outline);
            }
        } else if (actionBarContainer.mBackground != null) {
            OutlineHelper.applyOutline(actionBarContainer.mBackground, outline);
        }
    }

    /**
     * No-op, so alpha has to be set on the container's drawables themselves.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    /**
     * applyOutline only forwards to the drawable's own getOutline.
     */
    public abstract static class OutlineHelper {
        public static void applyOutline(Drawable drawable, Outline outline) {
            drawable.getOutline(outline);
        }
    }
}
