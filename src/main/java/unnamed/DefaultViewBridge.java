package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * The view changes of transitions through the platform's own calls (transition ViewUtilsApi29). The transition
 * alpha is kept apart from the view's alpha by the platform, so there is no alpha to save or clear.
 */
public class DefaultViewBridge implements ViewBridge {
    @Override
    public void setVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public void saveNonTransitionAlpha(View view) {
    }

    @Override
    public void resetTransform(View view) {
    }

    @Override
    public void toLocalMatrix(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

    @Override
    public float getAlpha(View view) {
        return view.getTransitionAlpha();
    }

    @Override
    public void setAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public void setBounds(View view, int left, int top, int right, int bottom) {
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }
}
