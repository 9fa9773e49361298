package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * The view changes that transitions make (transition ViewUtilsBase).
 */
public interface ViewBridge {
    void setVisibility(View view, int visibility);

    void saveNonTransitionAlpha(View view);

    void resetTransform(View view);

    void toLocalMatrix(View view, Matrix matrix);

    float getAlpha(View view);

    void setAlpha(View view, float alpha);

    void setBounds(View view, int left, int top, int right, int bottom);

    void setAnimationMatrix(View view, Matrix matrix);
}
