/*
 * Turns a dropped ClipData into a share Intent aimed at one package, then launches it. handleDrop
 * asks buildShareIntent for the intent. buildShareIntent accepts 1 to 32 items holding content
 * URIs or text, and derives the intent type through getMimeTypes and resolveMimeType. When any
 * item carries a URI, handleDrop obtains drag-and-drop permissions by reflection, holds them
 * across the launch call, and releases them afterwards. chooseShareAction separately maps the
 * presence of data and a launch result to a ShareAction. The only state is the static singleton
 * and the fixed set of shareable major types.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.DragEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ClipMimeTypes {
   public static final ClipMimeTypes INSTANCE;
   /**
    * Major types that resolveMimeType keeps; any MIME type whose part before '/' is not listed
    * here is ignored when picking the intent type.
    */
   public static final Set<String> shareableMajorTypes;

   /**
    * Returns false without launching when the drop has no ClipData, when building the intent fails
    * or yields null, or when the permissions class cannot be found; otherwise returns the
    * launcher's Boolean result.
    */
   public final boolean handleDrop(DragEvent event, String packageName, IntentLauncher launchIntent) {
      ClipData data = event.getClipData();
      if (data == null) {
         return false;
      }

      Object intentOutcome;
      try {
         // Any Throwable from buildShareIntent is turned into a failure outcome, so a rejected
         // drop leads to null and a false return instead of an exception.
         intentOutcome = Outcome.wrap(this.buildShareIntent(data, packageName));
      } catch (Throwable buildError) {
         intentOutcome = Outcome.wrap(ResultUtils.wrapFailure(buildError));
      }
      Intent intent = (Intent) (Outcome.isFailure(intentOutcome) ? null : intentOutcome);
      if (intent == null) {
         return false;
      }

      Object classOutcome;
      try {
         // The permissions class is looked up by name at runtime; if the lookup fails the drop is
         // reported as not launched.
         classOutcome = Outcome.wrap(Class.forName("android.view.DragAndDropPermissions"));
      } catch (Throwable lookupError) {
         classOutcome = Outcome.wrap(ResultUtils.wrapFailure(lookupError));
      }
      Class permissionClass = (Class) (Outcome.isFailure(classOutcome) ? null : classOutcome);
      if (permissionClass == null) {
         return false;
      }

      boolean launched = false;
      Object permission = null;
      try {
         boolean hasUri = false;
         // Walks item indices 0 until itemCount and stops at the first item with a non-null URI;
         // an empty range skips the loop and leaves hasUri false.
         Iterable indices = kotlin.ranges.RangesKt.until(0, data.getItemCount());
         if (!(indices instanceof Collection && ((Collection) indices).isEmpty())) {
            Iterator iterator = indices.iterator();
            while (iterator.hasNext()) {
               if (data.getItemAt(((kotlin.collections.IntIterator) iterator).nextInt()).getUri() != null) {
                  hasUri = true;
                  break;
               }
            }
         }

         // URI payloads need the drag permissions kept alive while the target reads them
         if (hasUri) {
            Method obtain = permissionClass.getDeclaredMethod("obtain", DragEvent.class);
            obtain.setAccessible(true);
            permission = obtain.invoke(null, event);
            if (permission != null) {
               Method takeTransient = permissionClass.getDeclaredMethod("takeTransient");
               takeTransient.setAccessible(true);
               // Unless takeTransient returns exactly Boolean.TRUE the reference is dropped, so
               // the later release calls are skipped for it.
               if (!Checks.areEqual(takeTransient.invoke(permission), Boolean.TRUE)) {
                  permission = null;
               }
            }
         }

         launched = (Boolean) launchIntent.launch(intent);
      } catch (ReflectiveOperationException | SecurityException reflectionError) {
         // reflection failures count as a drop that was not launched
      } catch (Throwable launchError) {
         // On any other failure the held permissions are released first, with release errors
         // absorbed into an outcome that is discarded, and then the original Throwable propagates.
         if (permission != null) {
            Object releaseOutcome;
            try {
               releaseOutcome = Outcome.wrap(permissionClass.getMethod("release").invoke(permission));
            } catch (Throwable releaseError) {
               releaseOutcome = Outcome.wrap(ResultUtils.wrapFailure(releaseError));
            }
            Outcome.wrap(releaseOutcome);
         }

         throw rethrow(launchError);
      }

      // Also reached after a reflection failure, so permissions obtained before that failure are
      // still released; launched stays false in that case.
      if (permission != null) {
         Object releaseOutcome;
         try {
            releaseOutcome = Outcome.wrap(permissionClass.getMethod("release").invoke(permission));
         } catch (Throwable releaseError) {
            releaseOutcome = Outcome.wrap(ResultUtils.wrapFailure(releaseError));
         }
         Outcome.wrap(releaseOutcome);
      }

      return launched;
   }

   /**
    * No data gives NONE; a launch result of exactly FALSE gives HINT; TRUE or null (result not
    * known) gives SEND.
    */
   public final ShareAction chooseShareAction(boolean hasData, Boolean launchSucceeded) {
      if (!hasData) {
         return ShareAction.NONE;
      } else {
         return Checks.areEqual(launchSucceeded, Boolean.FALSE) ? ShareAction.HINT : ShareAction.SEND;
      }
   }

   /**
    * A null description yields an empty list; otherwise the MIME types are listed in description
    * order, duplicates kept.
    */
   public final List<String> getMimeTypes(ClipDescription description) {
      ArrayList<String> mimeTypes;
      if (description != null) {
         Iterable indices = kotlin.ranges.RangesKt.until(0, description.getMimeTypeCount());
         mimeTypes = new ArrayList<>(CollectionSizes.sizeOrDefault(indices, 10));
         Iterator iterator = indices.iterator();

         while(iterator.hasNext()) {
            mimeTypes.add(description.getMimeType(((kotlin.collections.IntIterator) iterator).nextInt()));
         }
      } else {
         mimeTypes = null;
      }

      if (mimeTypes == null) {
         return CollectionUtils2.emptyList();
      }

      return mimeTypes;
   }

   public final String resolveMimeType(List rawMimeTypes) {
      Collection shareable = new ArrayList<>();
      Iterator iterator = rawMimeTypes.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         String mimeType = (String) element;
         if (!StringHelpers.startsWith$default(mimeType, "text/", false, 2, null) && shareableMajorTypes.contains(StringHelpers.substringBefore$default(mimeType, '/', null, 2, null))) {
            shareable.add(element);
         }
      }

      List distinctTypes = CollectionOps.distinct(shareable);
      if (distinctTypes.isEmpty()) {
         return "*/*";
      }

      // A single distinct type is returned unchanged, e.g. "image/png".
      if (distinctTypes.size() == 1) {
         return (String) CollectionOps.first(distinctTypes);
      }

      Collection majorTypes = new ArrayList<>(CollectionSizes.sizeOrDefault(distinctTypes, 10));
      Iterator typeIterator = distinctTypes.iterator();

      while(typeIterator.hasNext()) {
         majorTypes.add(StringHelpers.substringBefore$default((String) typeIterator.next(), '/', null, 2, null));
      }

      // all types share one major type, e.g. image/png and image/jpeg -> image/*
      if (CollectionOps.distinct(majorTypes).size() == 1) {
         return StringHelpers.substringBefore$default((String) CollectionOps.last(distinctTypes), '/', null, 2, null) + "/*";
      }

      return "*/*";
   }

   /**
    * Rejects the drop via ArgumentErrors.fail and returns null when the description is unusable,
    * the item count is outside 1..32, any item carries an Intent, any URI has a scheme other than
    * content, or no item has a URI or text.
    */
   public final Intent buildShareIntent(ClipData data, String packageName) {
      if (this.hasUsableDescription(data.getDescription())) {
         int itemCount = data.getItemCount();
         if (1 <= itemCount && itemCount < 33) {
            ArrayList<Uri> uris = new ArrayList<>();
            Collection texts = new ArrayList<>();
            int count = data.getItemCount();

            for (int index = 0; index < count; index++) {
               ClipData.Item item = data.getItemAt(index);
               // One item with an Intent rejects the whole drop, even if other items are valid.
               if (item.getIntent() != null) {
                  ArgumentErrors.fail("Executable drag payloads are not shared");
                  return null;
               }

               Uri uri = item.getUri();
               if (uri != null) {
                  if (!Checks.areEqual(uri.getScheme(), "content")) {
                     ArgumentErrors.fail("Only permission-granted content URIs can be shared");
                     return null;
                  }

                  uris.add(uri);
               }

               CharSequence text = item.getText();
               if (text != null) {
                  texts.add(text);
               }
            }

            // Items with neither URI nor text are skipped silently; the drop fails only when every
            // item is like that.
            if (uris.isEmpty() && texts.isEmpty()) {
               ArgumentErrors.fail("Empty drop");
               return null;
            }

            // SEND_MULTIPLE is used only for two or more URIs; a single URI, or text alone, uses
            // SEND.
            String action = uris.size() > 1 ? "android.intent.action.SEND_MULTIPLE" : "android.intent.action.SEND";
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            // Text-only drops are typed text/plain; with URIs the type comes from the
            // description's MIME types, not from the URIs.
            intent.setType(uris.isEmpty() ? "text/plain" : INSTANCE.resolveMimeType(INSTANCE.getMimeTypes(data.getDescription())));
            intent.setClipData(data);
            intent.addFlags(268435457);
            // One URI goes into STREAM as a single Parcelable, several as an ArrayList; with none,
            // STREAM is not set.
            if (uris.size() == 1) {
               intent.putExtra("android.intent.extra.STREAM", (Parcelable) CollectionOps.first(uris));
            } else if (uris.size() > 1) {
               intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }

            if (!texts.isEmpty()) {
               // All item texts are joined with newlines in item order into one TEXT extra.
               intent.putExtra("android.intent.extra.TEXT", CollectionOps.joinToString(texts, "\n", null, null, 0, null, null, 62, null));
            }

            return intent;
         }
      }

      ArgumentErrors.fail("Unsupported drop");
      return null;
   }

   /**
    * Null descriptions and those that ClipboardLauncherIntents flags through isLauncherClip are
    * refused.
    */
   public final boolean hasUsableDescription(ClipDescription description) {
      return description != null && !ClipboardLauncherIntents.INSTANCE.isLauncherClip(description);
   }

   /**
    * The unchecked cast to T lets any Throwable, checked ones included, propagate unchanged
    * without being wrapped; the return type only lets callers write "throw rethrow(...)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // buildShareIntent calls its helpers through this instance rather than through this.
      INSTANCE = new ClipMimeTypes();
      shareableMajorTypes = SetFactory.setOf(new String[]{"application", "audio", "font", "image", "model", "video", "message", "multipart"});
   }
}
