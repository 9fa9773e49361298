/*
 * Reads typed values for drawable or color XML attributes. It consults the TypedArray only when
 * the raw parser shows the attribute in the Android namespace, and otherwise returns the caller's
 * fallback. A color can come back as a plain color int, a single-color ColorStateList, or a state
 * list or complex color inflated from the referenced resource. resolveAttributes builds the
 * TypedArray that the readers take, themed when a theme is given. The arrayIndex passed to each
 * reader must match the attribute's position in the array given to resolveAttributes.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public abstract class AttributeReader {

    /**
     * Checks only the Android resource namespace, so an attribute written under another namespace
     * counts as absent even if the TypedArray holds a value.
     */
    public static final boolean hasAttribute(XmlPullParser parser, String attribute) {
        String value = parser.getAttributeValue("http://schemas.android.com/apk/res/android", attribute);
        return value != null;
    }

    public static final int readColor(TypedArray arr, XmlPullParser parser, String attribute, int arrayIndex, int fallback) {
        if (!hasAttribute(parser, attribute)) {
            return fallback;
        } else {
            return arr.getColor(arrayIndex, fallback);
        }
    }

    public static final ColorStateList readColorStateList(TypedArray arr, XmlPullParser parser, Resources.Theme theme, String attribute, int arrayIndex) {
        if (!hasAttribute(parser, attribute)) {
            return null;
        } else {
            TypedValue value = new TypedValue();
            arr.getValue(arrayIndex, value);
            // A theme reference that the TypedArray left unresolved is rejected with an exception
            // rather than read as a color.
            if (value.type == TypedValue.TYPE_ATTRIBUTE) {
                throw new UnsupportedOperationException("Failed to resolve attribute at index " + arrayIndex + ": " + value);
            } else if (value.type < TypedValue.TYPE_FIRST_COLOR_INT || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
                // Any non-color value is treated as a resource reference, such as a selector file,
                // and inflated with the theme; an entry with no resource id reaches the inflater
                // as 0.
                return ColorStateListInflater.inflate(arr.getResources(), arr.getResourceId(arrayIndex, 0), theme);
            } else {
                return toColorStateList(value);
            }
        }
    }

    public static final ColorStateList toColorStateList(TypedValue value) {
        return ColorStateList.valueOf(value.data);
    }

    /**
     * Falls back in two places: an absent attribute gives the fallback color directly, and a
     * present attribute that is neither a color int nor inflatable from its resource also ends at
     * the fallback.
     */
    public static final ComplexColor readComplexColor(TypedArray arr, XmlPullParser parser, Resources.Theme theme, String attribute, int arrayIndex, int fallback) {
        ComplexColor defaultComplexColor = null;
        if (!hasAttribute(parser, attribute)) {
            defaultComplexColor = ComplexColor.ofColor(fallback);
        } else {
            TypedValue value = new TypedValue();
            arr.getValue(arrayIndex, value);
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                defaultComplexColor = ComplexColor.ofColor(value.data);
            }
        }
        // Reached only when the attribute is present but is not a color int; a null from inflation
        // leaves the fallback color.
        if (defaultComplexColor == null) {
            Resources resources = arr.getResources();
            int resourceId = arr.getResourceId(arrayIndex, 0);
            ComplexColor fromResourcesColor = ComplexColor.inflate(resources, resourceId, theme);
            if (fromResourcesColor != null) {
                defaultComplexColor = fromResourcesColor;
            } else {
                defaultComplexColor = ComplexColor.ofColor(fallback);
            }
        }
        return defaultComplexColor;
    }

    public static final float readFloat(TypedArray arr, XmlPullParser parser, String attribute, int arrayIndex, float fallback) {
        if (!hasAttribute(parser, attribute)) {
            return fallback;
        } else {
            return arr.getFloat(arrayIndex, fallback);
        }
    }

    public static final int readInt(TypedArray arr, XmlPullParser parser, String attribute, int arrayIndex, int fallback) {
        if (!hasAttribute(parser, attribute)) {
            return fallback;
        } else {
            return arr.getInt(arrayIndex, fallback);
        }
    }

    public static final boolean readBoolean(TypedArray arr, XmlPullParser parser, String attribute, int arrayIndex, boolean fallback) {
        if (!hasAttribute(parser, attribute)) {
            return fallback;
        } else {
            return arr.getBoolean(arrayIndex, fallback);
        }
    }

    public static final TypedArray resolveAttributes(Resources resources, Resources.Theme theme, AttributeSet aSet, int[] attributes) {
        // Without a theme, values resolve against the resources alone; with one, theme attributes
        // are resolved too, with no default style attribute or style resource.
        if (theme == null) {
            return resources.obtainAttributes(aSet, attributes);
        } else {
            return theme.obtainStyledAttributes(aSet, attributes, 0, 0);
        }
    }
}
