/*
 * Stand-in for androidx.appcompat.widget.ActionBarContainer (androidx.appcompat:appcompat, served only inside an AAR):
 * the frame around an action bar, holding the backgrounds that ActionBarBackgroundDrawable draws. Members read by the
 * code only.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {
    public Drawable mBackground;
    public Drawable mStackedBackground;
    public Drawable mSplitBackground;
    public boolean mIsSplit;
    public boolean mIsStacked;

    public ActionBarContainer(Context context) {
        super(context);
    }
}
