package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.LruCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fetches a requested font from its provider and builds the typeface, keeping the last 16 built
 * typefaces by request and style.
 */
public abstract class FontLoader {
    public static final LruCache<String, Typeface> TYPEFACE_CACHE = new LruCache<>(16);
    public static final ExecutorService DEFAULT_EXECUTOR = ThreadUtils.newNamedExecutor("fonts-androidx");

    /**
     * A timeout of -1 fetches on the calling thread; any other waits that many milliseconds for
     * the fetch on the font thread and reports a load error (-3) when it takes longer.
     */
    public static Typeface loadBlocking(Context context, FontRequest request, CallbackHandler callback, int style, int timeout) {
        String id = createCacheId(request, style);
        Typeface cached = answerFromCache(id, callback);
        if (cached != null) {
            return cached;
        }
        if (timeout == -1) {
            FontLoader.TypefaceResult result = getFontSync(id, context, request, style);
            callback.onTypefaceResult(result);
            return result.typeface;
        }
        Future<FontLoader.TypefaceResult> future = DEFAULT_EXECUTOR.submit(() -> getFontSync(id, context, request, style));
        FontLoader.TypefaceResult result;
        try {
            result = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException | TimeoutException e) {
            result = new FontLoader.TypefaceResult(-3);
        }
        callback.onTypefaceResult(result);
        return result.typeface;
    }

    /**
     * Returns the cached typeface at once if there is one; otherwise returns null and fetches on
     * the executor (the font thread when null), answering through the callback.
     */
    public static Typeface loadAsync(Context context, FontRequest request, int style, Executor executor, CallbackHandler callback) {
        String id = createCacheId(request, style);
        Typeface cached = answerFromCache(id, callback);
        if (cached != null) {
            return cached;
        }
        (executor == null ? DEFAULT_EXECUTOR : executor).execute(() -> callback.onTypefaceResult(getFontSync(id, context, request, style)));
        return null;
    }

    /** Hands a cached typeface to the callback and returns it; null when none is cached. */
    public static Typeface answerFromCache(String id, CallbackHandler callback) {
        Typeface cached = TYPEFACE_CACHE.get(id);
        if (cached != null) {
            callback.onTypefaceResult(new FontLoader.TypefaceResult(cached));
        }
        return cached;
    }

    public static String createCacheId(FontRequest request, int style) {
        return request.getId() + "-" + style;
    }

    /**
     * Failure reasons: -1 provider not found, -2 wrong certificates, -3 load error, 1 no font
     * found, or the first font's positive result code.
     */
    public static FontLoader.TypefaceResult getFontSync(String id, Context context, FontRequest request, int style) {
        Typeface cached = TYPEFACE_CACHE.get(id);
        if (cached != null) {
            return new FontLoader.TypefaceResult(cached);
        }
        FontResults.FontFamilyResult result;
        try {
            result = FontProvider.fetchFonts(context, request, null);
        } catch (PackageManager.NameNotFoundException e) {
            return new FontLoader.TypefaceResult(-1);
        }
        int status = getFontFamilyResultStatus(result);
        if (status != 0) {
            return new FontLoader.TypefaceResult(status);
        }
        Typeface typeface = FontFamilyFetcher.fetch(context, null, result.getFonts(), style);
        if (typeface == null) {
            return new FontLoader.TypefaceResult(-3);
        }
        TYPEFACE_CACHE.put(id, typeface);
        return new FontLoader.TypefaceResult(typeface);
    }

    public static int getFontFamilyResultStatus(FontResults.FontFamilyResult result) {
        if (result.getStatusCode() != 0) {
            return result.getStatusCode() == 1 ? -2 : -3;
        }
        FontResults.FontFileInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            return 1;
        }
        for (FontResults.FontFileInfo font : fonts) {
            int resultCode = font.getResultCode();
            if (resultCode != 0) {
                return resultCode < 0 ? -3 : resultCode;
            }
        }
        return 0;
    }

    /** Either a typeface (result 0) or the reason none was built. */
    public static final class TypefaceResult {
        public final Typeface typeface;
        public final int result;

        public TypefaceResult(int result) {
            this.typeface = null;
            this.result = result;
        }

        public TypefaceResult(Typeface typeface) {
            this.typeface = typeface;
            this.result = 0;
        }

        public boolean isSuccess() {
            return this.result == 0;
        }
    }
}
