/*
 * Gives static entry points for loading fonts, each handing the work to FontLoader, FontProvider
 * or FontFamilyFetcher. Holds the value types those calls exchange: a font file entry and a family
 * result that holds a status code and the entries. Also declares the callback shape for reporting
 * a typeface or a failure reason.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

public abstract class FontResults {
   /**
    * Wraps callback and handler together in one CallbackHandler. Blocking requests go to
    * FontLoader.loadBlocking with the timeout, and the typeface it returns is returned here.
    * Otherwise FontLoader.loadAsync is called and its return value is passed back.
    */
   public static Typeface requestFont(Context context, FontRequest request, int style, boolean isBlocking, int timeout, Handler handler, FontRequestCallback callback) {
      CallbackHandler wrapper = new CallbackHandler(callback, handler);
      if (isBlocking) {
         return FontLoader.loadBlocking(context, request, wrapper, style, timeout);
      }

      return FontLoader.loadAsync(context, request, style, null, wrapper);
   }

   /**
    * Passes on the PackageManager.NameNotFoundException that FontProvider.fetchFonts may throw.
    */
   public static FontResults.FontFamilyResult fetchFontFamily(Context context, CancellationSignal cancellationSignal, FontRequest request) throws PackageManager.NameNotFoundException {
      return FontProvider.fetchFonts(context, request, cancellationSignal);
   }

   public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontFileInfo[] fonts) {
      return FontFamilyFetcher.fetch(context, cancellationSignal, fonts, 0);
   }

   /**
    * One font file entry: its content Uri, its index within a TrueType collection, its weight, its
    * italic flag and a result code for that file.
    */
   public static class FontFileInfo {
      public final Uri uri;
      public final int ttcIndex;
      public final int weight;
      public final boolean italic;
      public final int resultCode;

      public FontFileInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
         // uri goes through Preconditions.checkNotNullValue, while the other fields accept any
         // value.
         this.uri = (Uri)Preconditions.checkNotNullValue(uri);
         this.ttcIndex = ttcIndex;
         this.weight = weight;
         this.italic = italic;
         this.resultCode = resultCode;
      }

      public static FontResults.FontFileInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
         return new FontResults.FontFileInfo(uri, ttcIndex, weight, italic, resultCode);
      }

      public int getTtcIndex() {
         return this.ttcIndex;
      }

      public int getResultCode() {
         return this.resultCode;
      }

      public int getWeight() {
         return this.weight;
      }

      public boolean isItalic() {
         return this.italic;
      }

      public Uri getUri() {
         return this.uri;
      }
   }

   /**
    * Pairs a status code with the fonts array. The array is stored and returned by reference, so
    * changes made through getFonts show in the result.
    */
   public static class FontFamilyResult {
      public final int statusCode;
      public final FontResults.FontFileInfo[] fonts;

      public FontFamilyResult(int statusCode, FontResults.FontFileInfo[] fonts) {
         this.statusCode = statusCode;
         this.fonts = fonts;
      }

      public static FontResults.FontFamilyResult create(int statusCode, FontResults.FontFileInfo[] fonts) {
         return new FontResults.FontFamilyResult(statusCode, fonts);
      }

      public int getStatusCode() {
         return this.statusCode;
      }

      public FontResults.FontFileInfo[] getFonts() {
         return this.fonts;
      }
   }

   /**
    * Receives the typeface on success, or an int reason on failure.
    */
   public abstract static class FontRequestCallback {
      public abstract void onTypefaceResult(Typeface typeface);

      public abstract void onTypefaceRequestFailed(int reason);
   }
}
