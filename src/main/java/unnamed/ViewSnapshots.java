/*
 * Captures a view's current appearance as a bitmap and shows it in an ImageView laid out at the
 * view's position inside an overlay; it also merges optional animators. snapshotOverlay builds the
 * matrix that maps the source view into overlay coordinates and hands it to drawViewToBitmap.
 * drawViewToBitmap may briefly move a detached view into the overlay to draw it.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class ViewSnapshots {
    /**
     * Fixed to true, so bitmaps are recorded through a Picture, detached views are reattached and
     * attachment is checked.
     */
    public static final boolean usePictureRecorder;
    public static final boolean reattachDetached;
    public static final boolean checkAttachment;

    static {
        usePictureRecorder = true;
        reattachDetached = true;
        checkAttachment = true;
    }

    /**
     * Either argument may be null; when both are present, they start together in one AnimatorSet.
     */
    public static final Animator mergeAnimators(Animator a1, Animator a2) {
        if (a1 == null) {
            return a2;
        } else if (a2 == null) {
            return a1;
        } else {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(new Animator[]{a1, a2});
            return set;
        }
    }

    /**
     * Mutates m: it is shifted by the bounds' top-left and then scaled before drawing.
     */
    public static final Bitmap drawViewToBitmap(View v, Matrix m, RectF bounds, ViewGroup temporaryParent) {
        ViewGroup parent = null;
        int position = 0;
        boolean isAttached = false;
        boolean isParentAttached = false;
        if (checkAttachment) {
            isAttached = !v.isAttachedToWindow();
            if (temporaryParent == null) {
                isParentAttached = false;
            } else {
                isParentAttached = temporaryParent.isAttachedToWindow();
            }
        }

        // A detached view is drawn while temporarily hosted in the parent's overlay
        boolean doTempAttach = reattachDetached ? isAttached : false;
        if (doTempAttach) {
            // When the temporary parent is missing or off-window, no bitmap is made and the view
            // is left where it was.
            if (!isParentAttached) {
                return null;
            }

            parent = (ViewGroup) v.getParent();
            // Remembers the original index so the view returns to the same slot after drawing.
            position = parent.indexOfChild(v);

            temporaryParent.getOverlay().add(v);
        }

        int viewWidth = Math.round(bounds.width());
        int viewHeight = Math.round(bounds.height());

        Bitmap returnValue;
        Canvas canvas;
        float scale;
        int scaledWidth;
        int scaledHeight;

        // Empty or negative bounds give null, but a temporarily hosted view is still restored
        // below.
        if (viewWidth <= 0) {
            returnValue = null;
        } else if (viewHeight <= 0) {
            returnValue = null;
        } else {
            // Caps the bitmap at about one million pixels
            scale = Math.min(1.0F, 1048576.0F / (float) (viewWidth * viewHeight));
            // E.g. 2048 by 1024 is 2,097,152 pixels, so scale is 0.5 and the bitmap is 1024 by
            // 512; views under the cap keep scale 1.
            scaledWidth = Math.round((float) viewWidth * scale);
            scaledHeight = Math.round((float) viewHeight * scale);
            // Moves the bounds' top-left to the origin before scaling, so the captured region
            // starts at 0,0 in the bitmap.
            m.postTranslate(-bounds.left, -bounds.top);
            m.postScale(scale, scale);
            if (usePictureRecorder) {
                Picture picture = new Picture();
                canvas = picture.beginRecording(scaledWidth, scaledHeight);
                canvas.concat(m);

                v.draw(canvas);
                picture.endRecording();
                returnValue = Bitmap.createBitmap(picture);
            } else {
                returnValue = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(returnValue);
                canvas.concat(m);

                v.draw(canvas);
            }
        }

        if (doTempAttach) {
            temporaryParent.getOverlay().remove(v);
            parent.addView(v, position);
        }

        return returnValue;
    }

    public static final View snapshotOverlay(ViewGroup overlay, View sourceView, View rootView) {
        Matrix matrix = new Matrix();
        // Starts from the root's negated scroll, then maps the source into window coordinates and
        // back into the overlay's, giving source-to-overlay coordinates.
        matrix.setTranslate(-rootView.getScrollX(), -rootView.getScrollY());
        sourceView.transformMatrixToGlobal(matrix);
        ViewUtils.transformMatrixToLocal(overlay, matrix);
        // The source's own rectangle, mapped through that matrix, becomes its bounds inside the
        // overlay; these are rounded below to whole pixels for layout.
        RectF position = new RectF(0.0F, 0.0F, sourceView.getWidth(), sourceView.getHeight());
        matrix.mapRect(position);
        int left = Math.round(position.left);
        int top = Math.round(position.top);
        int right = Math.round(position.right);
        int bottom = Math.round(position.bottom);

        ImageView imageView = new ImageView(sourceView.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bitmap = drawViewToBitmap(sourceView, matrix, position, overlay);
        // Without a bitmap the ImageView stays empty but is still sized and placed.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        int width = right - left;
        int height = bottom - top;

        // Measured exactly and laid out directly at the rounded bounds, so it sits where the
        // source appears in the overlay.
        imageView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
        imageView.layout(left, top, right, bottom);

        return imageView;
    }
}
