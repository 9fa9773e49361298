package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Styled attributes whose colour lists are loaded through the app's own resource loading (appcompat TintTypedArray).
 */
public class StyledAttributes {
    public final Context context;
    public final TypedArray wrapped;

    public StyledAttributes(Context context, TypedArray array) {
        this.context = context;
        this.wrapped = array;
    }

    public static StyledAttributes obtain(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        return new StyledAttributes(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes));
    }

    public TypedArray getTypedArray() {
        return this.wrapped;
    }

    public boolean hasValue(int index) {
        return this.wrapped.hasValue(index);
    }

    public int getResourceId(int index, int defValue) {
        return this.wrapped.getResourceId(index, defValue);
    }

    public int getInt(int index, int defValue) {
        return this.wrapped.getInt(index, defValue);
    }

    /**
     * A referenced colour list resource is loaded through DrawableColors; a plain colour is read from the array.
     */
    public ColorStateList getColorStateList(int index) {
        if (this.wrapped.hasValue(index)) {
            int resourceId = this.wrapped.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = DrawableColors.getColorStateList(this.context, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return this.wrapped.getColorStateList(index);
    }

    public void recycle() {
        this.wrapped.recycle();
    }
}
