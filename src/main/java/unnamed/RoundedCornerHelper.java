/*
 * Works out a corner radius in pixels for views and contexts. The display's hardware corner
 * radius, cached per display id, wins when it is positive. Otherwise a 14dp default scaled by
 * density is used, and the result is capped at half of a given width. A process-wide squareCorners
 * switch, on by default, forces 0.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class RoundedCornerHelper {
    public static final RoundedCornerHelper INSTANCE = new RoundedCornerHelper();
    /**
     * Shared by all callers; each display's radius is computed once and reused, including a 0
     * cached after a failed query.
     */
    public static final ConcurrentHashMap<Integer, Integer> displayRadiusCache = new ConcurrentHashMap();
    /**
     * Volatile, so a change made on one thread is seen by readers on other threads.
     */
    public static volatile boolean squareCorners = true;

    public final boolean isSquareCorners() {
        return squareCorners;
    }

    public final void setSquareCorners(boolean squareCorners) {
        RoundedCornerHelper.squareCorners = squareCorners;
    }

    public final float getDefaultRadius() {
        // Returns the raw 14 value with no density scaling or width cap.
        return squareCorners ? 0.0f : 14.0f;
    }

    public final int getDisplayCornerRadius(Display display) {
        if (display == null) {
            return 0;
        }
        int displayId = display.getDisplayId();
        // A cache hit skips the display query. Two threads that miss at the same time may both
        // compute and store the same value.
        Integer num = (Integer) displayRadiusCache.get(Integer.valueOf(displayId));
        if (num != null) {
            return num.intValue();
        }
        Object result;
        try {
            // Corner positions 0..3
            Iterable iterable = new kotlin.ranges.IntRange(0, 3);
            ArrayList arrayList = new ArrayList(CollectionSizes.collectionSizeOrDefault(iterable, 10));
            Iterator iterator = iterable.iterator();
            while (iterator.hasNext()) {
                // A corner with no rounding information contributes 0.
                RoundedCorner roundedCorner = display.getRoundedCorner(((kotlin.collections.IntIterator) iterator).nextInt());
                arrayList.add(Integer.valueOf(roundedCorner != null ? roundedCorner.getRadius() : 0));
            }
            Collection arrayList2 = new ArrayList();
            for (Object next : arrayList) {
                if (((Number) next).intValue() > 0) {
                    arrayList2.add(next);
                }
            }
            // The first positive radius in corner-position order is used; when none is positive
            // the radius is 0.
            Integer first = (Integer) CollectionUtils.firstOrNull(arrayList2);
            result = Result.wrap(Integer.valueOf(first != null ? first.intValue() : 0));
        } catch (Throwable e) {
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }
        // Any throwable from the query yields 0, which is cached like a real result.
        int radius = ((Number) (Result.isFailure(result) ? Integer.valueOf(0) : result)).intValue();
        displayRadiusCache.put(Integer.valueOf(displayId), Integer.valueOf(radius));
        return radius;
    }

    public final float getViewCornerRadius(View view, int widthUpperBound) {
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        // Mask 32 selects the 14dp default; a positive hardware radius overrides it.
        return computeRadius$default(this, squareCorners, getDisplayCornerRadius(view.getDisplay()), displayMetrics.widthPixels, widthUpperBound, displayMetrics.density, 0.0f, 32, null);
    }

    public final float getContextCornerRadius(Context context, int widthUpperBound) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        Object result;
        try {
            // A throw from getDisplay is treated as no display, so the hardware radius is 0 and
            // the default applies.
            result = Result.wrap(context.getDisplay());
        } catch (Throwable e) {
            result = Result.wrap(ResultUtils.wrapFailure(e));
        }
        Display display = (Display) (Result.isFailure(result) ? null : result);
        return computeRadius$default(this, squareCorners, getDisplayCornerRadius(display), displayMetrics.widthPixels, widthUpperBound, displayMetrics.density, 0.0f, 32, null);
    }

    public static float computeRadius$default(RoundedCornerHelper roundedCornerHelper, boolean squareCorners, int radiusOverride, int screenWidthPx, int widthUpperBound, float density, float defaultRadiusDp, int mask, Object marker) {
        // Bit 32 selects the default radius of 14dp.
        if ((mask & 32) != 0) {
            defaultRadiusDp = 14.0f;
        }
        return roundedCornerHelper.computeRadius(squareCorners, radiusOverride, screenWidthPx, widthUpperBound, density, defaultRadiusDp);
    }

    public final float computeRadius(boolean squareCorners, int radiusOverride, int screenWidthPx, int widthUpperBound, float density, float defaultRadiusDp) {
        if (squareCorners) {
            return 0.0f;
        }
        // Example: with no override and density 2.75, the radius is 14 * 2.75 = 38.5 px;
        // widthUpperBound 60 caps it at 30.
        float f = radiusOverride > 0 ? (float) radiusOverride : defaultRadiusDp * density;
        // A non-positive width bound turns off the cap.
        if (widthUpperBound > 0) {
            return MathUtils.min(f, ((float) widthUpperBound) / 2.0f);
        }
        return f;
    }
}
