/*
 * Loads app icons and keeps bitmaps in a shared LRU cache keyed by package name and user id.
 * Callers store bitmaps with putBitmap and read them back through getBitmap. getAppIcon wraps a
 * cached bitmap in a BitmapDrawable; otherwise it asks the PackageManager for the unbadged icon,
 * and logs and returns null on failure. An icon loaded from the PackageManager is not put into the
 * cache here. removePackage drops the entries for one package under all users, and BadgeDrawable
 * draws a rounded label over the bottom-right corner of another drawable.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AppIconLoader {
    /**
     * Single shared instance; the cache is static, so the entries would be shared across instances
     * anyway.
     */
    public static final AppIconLoader INSTANCE = new AppIconLoader();

    // Access-ordered LRU cache keyed by "package@user", holding at most 64 icons
    public static final LinkedHashMap bitmapCache = new LinkedHashMap(32, 0.75F, true) {
        @Override
        public final Object remove(Object obj) {
            return obj instanceof String ? removeBitmap((String) obj) : null;
        }

        public Bitmap getCached(String str) {
            return (Bitmap) super.get(str);
        }

        @Override
        public final boolean containsKey(Object obj) {
            return obj instanceof String ? containsKeyString((String) obj) : false;
        }

        @Override
        public final boolean containsValue(Object obj) {
            return obj instanceof Bitmap ? containsBitmap((Bitmap) obj) : false;
        }

        public boolean containsBitmap(Bitmap bitmap) {
            return super.containsValue(bitmap);
        }

        @Override
        public final Set entrySet() {
            return entries();
        }

        public Set keys() {
            return super.keySet();
        }

        public Bitmap getOrDefaultBitmap(String str, Bitmap bitmap) {
            return (Bitmap) super.getOrDefault(str, bitmap);
        }

        @Override
        public final Object get(Object obj) {
            return obj instanceof String ? getCached((String) obj) : null;
        }

        @Override
        public final Object getOrDefault(Object obj, Object obj2) {
            return obj instanceof String ? getOrDefaultBitmap((String) obj, (Bitmap) obj2) : obj2;
        }

        public Set entries() {
            return super.entrySet();
        }

        @Override
        public final Set keySet() {
            return keys();
        }

        public Bitmap removeBitmap(String str) {
            return (Bitmap) super.remove(str);
        }

        @Override
        public final boolean remove(Object obj, Object obj2) {
            // Removes only when the key is a String and the value is a Bitmap; any other pair
            // returns false without touching the map.
            return obj instanceof String ? obj2 instanceof Bitmap ? removeMapping((String) obj, (Bitmap) obj2) : false : false;
        }

        // Runs after each put: when a 65th entry goes in, size() is 65 > 64, so the least recently
        // accessed entry is evicted and the cache stays at 64.
        @Override
        public boolean removeEldestEntry(Map.Entry entry) {
            return size() > 64;
        }

        public int count() {
            return super.size();
        }

        @Override
        public final int size() {
            return count();
        }

        public boolean removeMapping(String str, Bitmap bitmap) {
            return super.remove(str, bitmap);
        }

        public boolean containsKeyString(String str) {
            return super.containsKey(str);
        }

        public Collection bitmaps() {
            return super.values();
        }

        @Override
        public final Collection values() {
            return bitmaps();
        }
    };

    public static boolean isKeyForPackage(String packageName, String key) {
        // Compares the text before the last '@' in the key, so a package name that contains '@'
        // still matches: key "a@b@10" yields "a@b".
        return ObjectChecks.areEqual(StringHelpers.substringBeforeLast$default(key, '@', null, 2, null), packageName);
    }

    public final synchronized void removePackage(String packageName) {
        // Removing matching keys from the keySet view removes their entries from the cache. The
        // lock keeps this walk from interleaving with other cache calls.
        ListUtils.removeAll(bitmapCache.keySet(), key -> isKeyForPackage(packageName, (String) key));
    }

    public final synchronized void clear() {
        bitmapCache.clear();
    }

    /**
     * Example: package "com.x" for user 10 gives "com.x@10", so the same package under another
     * user gets its own entry.
     */
    public final String makeKey(String packageName, int userId) {
        return packageName + "@" + userId;
    }

    /**
     * Synchronized because an access-ordered get also reorders the LRU list, so even reads change
     * the map.
     */
    public final synchronized Bitmap getBitmap(String packageName, int userId) {
        return (Bitmap) bitmapCache.get(makeKey(packageName, userId));
    }

    public final Drawable getAppIcon(Context context, String packageName, int userId) {
        Object iconResult;
        // A cached bitmap skips the PackageManager lookup entirely.
        Bitmap bitmap = getBitmap(packageName, userId);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        // Any Throwable, including a lookup failure for an unknown package, is captured as a
        // failed Outcome instead of propagating.
        try {
            Outcome.Companion companion = Outcome.Companion;
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            iconResult = Outcome.wrap(appInfo.loadUnbadgedIcon(context.getPackageManager()));
        } catch (Throwable th2) {
            Outcome.Companion companion2 = Outcome.Companion;
            iconResult = Outcome.wrap(ResultUtils.wrapFailure(th2));
        }
        Object obj = iconResult;
        // A failure is logged under the app_icon tag with the package and user, and then null is
        // returned, so callers must handle a missing icon.
        Throwable th3 = Outcome.exceptionOrNull(obj);
        if (th3 != null) {
            Logger logger = Logger.instance;
            StringBuilder sb = new StringBuilder();
            sb.append("No icon for package=");
            sb.append(packageName);
            sb.append(" user=");
            sb.append(userId);
            logger.warn("app_icon", sb.toString(), th3);
        }
        return (Drawable) (Outcome.isFailure(obj) ? null : obj);
    }

    public final synchronized void putBitmap(String packageName, int userId, Bitmap icon) {
        bitmapCache.put(makeKey(packageName, userId), icon);
    }

    /**
     * Draws the wrapped drawable across its own bounds with a pill-shaped label on top. All badge
     * sizes are recomputed from the current bounds on every draw.
     */
    public static final class BadgeDrawable extends Drawable {
        public final Drawable drawable;
        public final String label;
        public final float density;
        public final Paint backgroundPaint;
        public final Paint textPaint;

        public BadgeDrawable(Drawable drawable, String str, float f) {
            String label = str;
            this.drawable = drawable;
            this.label = label;
            this.density = f;
            // Flag 1 is Paint.ANTI_ALIAS_FLAG; the text paint below is opaque white (-1) and
            // fake-bold.
            Paint paint = new Paint(1);
            paint.setColor(-419468800);
            this.backgroundPaint = paint;
            Paint paint2 = new Paint(1);
            paint2.setColor(-1);
            paint2.setFakeBoldText(true);
            this.textPaint = paint2;
        }

        @Override
        public void draw(Canvas canvas) {
            this.drawable.setBounds(getBounds());
            this.drawable.draw(canvas);
            // Example: bounds 100 px high at density 2 give text size 24, padding f = 6, a pill 30
            // px high and the text width plus 12 px wide, anchored to the bottom-right corner.
            this.textPaint.setTextSize(getBounds().height() * 0.24F);
            float f = 3.0F * this.density;
            float textWidth = this.textPaint.measureText(this.label) + (f * 2.0F);
            float textSize = this.textPaint.getTextSize() + f;
            RectF rectF = new RectF(getBounds().right - textWidth, getBounds().bottom - textSize, getBounds().right, getBounds().bottom);
            // A corner radius of half the pill height makes both ends semicircular, 15 px in the
            // example above.
            canvas.drawRoundRect(rectF, textSize / 2.0F, textSize / 2.0F, this.backgroundPaint);
            // The text starts one padding in from the pill's left edge. Its baseline sits half a
            // padding above the bottom, raised by half the font descent.
            canvas.drawText(this.label, rectF.left + f, (rectF.bottom - (f / 2.0F)) - (this.textPaint.descent() / 2.0F), this.textPaint);
        }

        @Override
        public int getIntrinsicHeight() {
            return this.drawable.getIntrinsicHeight();
        }

        @Override
        public int getIntrinsicWidth() {
            return this.drawable.getIntrinsicWidth();
        }

        @Override
        public int getOpacity() {
            // -3 is PixelFormat.TRANSLUCENT, since the badge does not fully cover its bounds.
            return -3;
        }

        /**
         * Alpha is applied to the wrapped drawable and to both paints, while a color filter
         * reaches only the wrapped drawable, so the badge keeps its colors.
         */
        @Override
        public void setAlpha(int i) {
            this.drawable.setAlpha(i);
            this.backgroundPaint.setAlpha(i);
            this.textPaint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            this.drawable.setColorFilter(colorFilter);
        }
    }

    /**
     * The label comes from a string resource and the display density scales the padding, so the
     * badge keeps a similar physical size across screens.
     */
    public final Drawable addBadge(Context context, Drawable drawable) {
        return new BadgeDrawable(drawable, LocaleHelper.INSTANCE.getStringSafe(context, StringRes.badgeText), context.getResources().getDisplayMetrics().density);
    }
}
