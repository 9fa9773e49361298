/*
 * Collects diagnostic snippets from the dumpsys output of SurfaceFlinger and the window service
 * and logs them through Logger. requestBlurDump throttles requests through the shared lastDumpTime
 * and posts to the main looper. After one second that starts a worker thread, which runs dumpsys,
 * keeps only blur-related layer lines via filterBlurLines and logs them. scheduleBlurDump takes
 * the same main-looper-then-thread path after three seconds to log buildCompositionDump, which
 * joins the HWC table, the layer hierarchy and the desktop package's window attributes. Both
 * worker paths do nothing unless ExtraFlags reports diagnostics enabled, and they log any failure
 * as a warning instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.text.StringsKt;
import kotlin.text.RegexOption;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

public final class SurfaceFlingerDumper {
   public static final SurfaceFlingerDumper INSTANCE;
   public static final Regex BACKGROUND_BLUR_ZERO;
   public static final Regex NO_BLUR;
   public static final Regex BLUR_ALGORITHM;
   public static final Regex LAYER_HEADER;
   public static final Regex BLUR;
   public static final Regex REGION;
   public static final Regex BOUNDS_LINE;
   public static final Regex SPACES;
   public static final Regex LAYER_ZERO_HEADER;
   public static final Regex TASK_ENTRY;
   /**
    * Uptime in milliseconds of the last accepted blur dump request. It is shared by all callers
    * and also serves as the lock in requestBlurDump.
    */
   public static final AtomicLong lastDumpTime;
   public static final Regex WINDOW_ATTRS;

   /**
    * Accepts at most one request per 2000 ms of uptime. After a request at 10000 ms, one at 11500
    * ms returns early, while one at 12000 ms is accepted since 2000 is not below 2000.
    */
   public final void requestBlurDump() {
      long now = SystemClock.uptimeMillis();
      AtomicLong lastTime = lastDumpTime;
      // The check and the update sit in one synchronized block, so two threads cannot both pass
      // the window against the same stored time.
      synchronized (lastTime) {
         if (now - lastTime.get() < 2000L) {
            return;
         }

         lastTime.set(now);
         UnitValue unit = UnitValue.INSTANCE;
      }

      // Only the delay runs on the main looper. The dump itself then moves to its own thread, so
      // the main thread never waits on the dumpsys process.
      new Handler(Looper.getMainLooper()).postDelayed(SurfaceFlingerDumper::startBlurLayerDump, 1000L);
   }

   /**
    * Any Throwable from dumpsys or filtering is caught, wrapped as a failed result and logged as a
    * warning, so the worker thread ends normally.
    */
   public static void dumpBlurLayers() {
      SurfaceFlingerDumper dumper = INSTANCE;
      Object result;
      try {
         Logger.instance.info("blur_layers", dumper.filterBlurLines(dumper.runDumpsys("SurfaceFlinger")));
         result = Result.wrap(UnitValue.INSTANCE);
      } catch (Throwable e) {
         result = Result.wrap(ResultUtils.wrapFailure(e));
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Logger.instance.warn("blur_layers", "Blur layer dump unavailable", error);
      }
   }

   public static void startBlurLayerDump() {
      // The diagnostics flag is read when the delayed task fires, not when the request was made.
      if (!ExtraFlags.INSTANCE.isDiagnosticsEnabled()) {
         return;
      }
      new Thread(SurfaceFlingerDumper::dumpBlurLayers, "NeXtep-blur-layers").start();
   }

   /**
    * There is no throttle here, unlike requestBlurDump: each call posts its own delayed
    * composition dump.
    */
   public final void scheduleBlurDump(Context context) {
      new Handler(Looper.getMainLooper()).postDelayed(() -> dumpDesktopCompositionAsync(context), 3000L);
   }

   public static void dumpDesktopComposition(Context context) {
      SurfaceFlingerDumper dumper = INSTANCE;
      Object result;
      try {
         String homePackage = PanesIntentFactory.INSTANCE.resolveHomePackage(context);
         // A null home package becomes an empty string, which buildCompositionDump treats as
         // having no desktop package.
         String desktopPackage = homePackage == null ? "" : homePackage;
         Logger.instance.info("desktop_composition",
               dumper.buildCompositionDump(dumper.runDumpsys("SurfaceFlinger"), dumper.runDumpsys("window", "windows"),
                     desktopPackage));
         result = Result.wrap(UnitValue.INSTANCE);
      } catch (Throwable e) {
         result = Result.wrap(ResultUtils.wrapFailure(e));
      }

      Throwable error = Result.exceptionOrNull(result);
      if (error != null) {
         Logger.instance.warn("desktop_composition", "Composition dump unavailable", error);
      }
   }

   public static void dumpDesktopCompositionAsync(Context context) {
      if (ExtraFlags.INSTANCE.isDiagnosticsEnabled()) {
         new Thread(() -> dumpDesktopComposition(context), "NeXtep-desktop-composition").start();
      }
   }

   /**
    * Walks the dump line by line, remembering the latest layer header, and keeps blur-related
    * lines in first-seen order with duplicates dropped by the LinkedHashSet. The result starts
    * with a summary of blur hits and captured rows. At most 40 rows follow, each cut to 240
    * characters, and the whole text is cut to 4000 characters.
    */
   public final String filterBlurLines(String rawDump) {
      Collection output = new LinkedHashSet<>();
      List lines = StringsKt.lines(rawDump);
      Iterator iterator = lines.iterator();
      String currentLayer = null;
      int blurLayerCount = 0;
      int index = 0;
      boolean currentLayerInteresting = false;
      // Number of region or bounds lines already kept for the current interesting layer, capped at
      // 8.
      int currentLayerExtraLines = 0;

      while (iterator.hasNext()) {
         Object item = iterator.next();
         int nextIndex = index + 1;
         // Guards the running index against int overflow.
         if (index < 0) {
            CollectionUtils2.throwIndexOverflow();
         }
         String line = (String) item;
         SurfaceFlingerDumper dumper = INSTANCE;
         String trimmed = dumper.collapseSpaces(line);
         // Lines naming a blur algorithm or shader are skipped outright, even inside an
         // interesting layer.
         if (!BLUR_ALGORITHM.containsMatchIn(line)) {
            // Zero radii and "no blur" phrases are stripped before the BLUR test, so
            // "backgroundBlurRadius=0" alone no longer counts, while "backgroundBlurRadius=20"
            // still does.
            String withoutZeroRadius = BACKGROUND_BLUR_ZERO.replace(line, "");
            String normalized = NO_BLUR.replace(withoutZeroRadius, "");
            if (dumper.isLayerHeader(line)) {
               // Headers are tested on the raw line, not the stripped one, so a header showing a
               // zero blur radius still marks its layer as interesting.
               currentLayerInteresting = BLUR.containsMatchIn(line);
               if (currentLayerInteresting) {
                  output.add(trimmed);
                  ++blurLayerCount;
                  // The line after a blur hit is kept as well, when there is one and it contains
                  // '|'.
                  String bounds = (String) ListUtils.getOrNull(lines, nextIndex);
                  if (bounds != null) {
                     if (!StringHelpers.contains$default(bounds, '|', false, 2, null)) {
                        bounds = null;
                     }
                     if (bounds != null) {
                        output.add(dumper.collapseSpaces(bounds));
                     }
                  }
               }
               // Every header, interesting or not, becomes the current layer and resets its
               // extra-line count.
               currentLayer = trimmed;
               currentLayerExtraLines = 0;
            } else if (BLUR.containsMatchIn(normalized)) {
               // A blur property found under a non-blur header pulls that header in for context;
               // the set ignores it if it was already added.
               if (currentLayer != null) {
                  output.add(currentLayer);
               }

               output.add(trimmed);
               ++blurLayerCount;
               String bounds = (String) ListUtils.getOrNull(lines, nextIndex);
               if (bounds != null) {
                  if (!StringHelpers.contains$default(bounds, '|', false, 2, null)) {
                     bounds = null;
                  }
                  if (bounds != null) {
                     output.add(dumper.collapseSpaces(bounds));
                  }
               }
            } else if (currentLayerInteresting && currentLayerExtraLines < 8
                  && (REGION.containsMatchIn(line) || BOUNDS_LINE.containsMatchIn(line))) {
               // Region and bounds rows are kept only inside an interesting layer, at most 8 per
               // layer.
               output.add(trimmed);
               ++currentLayerExtraLines;
            }
         }
         index = nextIndex;
      }

      // blurLines counts blur hits, while captured counts distinct rows: 3 hits plus 2 bounds rows
      // gives "blurLines=3 captured=5".
      String summary = "blurLines=" + blurLayerCount + " captured=" + output.size();
      if (output.isEmpty()) {
         return summary.concat(" none");
      } else {
         String joined = ListUtils.joinToString$default(
            ListUtils.plus(CollectionUtils2.listOf(summary), ListUtils.take(output, 40)),
            "\n",
            null,
            null,
            0,
            null,
            row -> truncate((String) row),
            30,
            null
         );
         return StringSlices.take(joined, 4000);
      }
   }

   /**
    * Runs dumpsys with a 3-second timeout followed by the given arguments, and returns its
    * combined stdout and stderr decoded as UTF-8. The process is destroyed once reading ends,
    * whether it succeeded or failed. Any checked exception passes through sneakyThrow unchanged.
    */
   public final String runDumpsys(String... args) throws IOException {
      try {
         SpreadBuilder command = new SpreadBuilder(4);
         command.add("/system/bin/dumpsys");
         // dumpsys timeout in seconds
         command.add("-t");
         command.add("3");
         command.spread(args);
         String[] commandLine = (String[]) command.toArray(new String[command.size()]);
         // Merging stderr into stdout lets one reader drain both streams, so the child cannot
         // stall on a full error pipe.
         Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
         try {
            InputStream inputStream = process.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            String output;
            try {
               // readText reads until the stream ends, so this blocks until dumpsys closes its
               // output.
               output = TextStreamsKt.readText(reader);
            } catch (Throwable e) {
               // closeFinally closes the reader and attaches any close failure to the read error
               // as suppressed, before that error is rethrown.
               CloseableKt.closeFinally(reader, e);
               throw e;
            }
            CloseableKt.closeFinally(reader, null);
            return output;
         } finally {
            process.destroy();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Builds a report with three labelled sections. "HWC" holds rows of the composer table, "tree"
    * holds hierarchy lines naming "allpaper", "Task=1#" or the desktop package, and "window" holds
    * the desktop window header and its state attributes. The joined text is cut to 8000
    * characters.
    */
   public final String buildCompositionDump(String sf, String window, String desktopPackage) {
      // "$^" never matches, so no package is treated as owned when none is known
      Regex owned = new Regex("allpaper|NeXtep|Task=|StatusBar|NavigationBar|Blur|Dim|"
            + (desktopPackage.length() == 0 ? "$^" : Regex.Companion.quote(desktopPackage)));
      List lines = StringsKt.lines(sf);
      Iterator iterator = lines.iterator();
      int hwcIndex = 0;
      int treeIndex = -1;

      // Finds the first line containing "HWC layers:", leaving hwcIndex at -1 when there is none.
      while (true) {
         if (!iterator.hasNext()) {
            hwcIndex = -1;
            break;
         }
         if (StringHelpers.contains$default((String) iterator.next(), "HWC layers:", false, 2, null)) {
            break;
         }
         hwcIndex++;
      }

      Collection hwcRows;
      if (hwcIndex >= 0) {
         // The table runs from the line after the marker up to the first blank or "Display " line.
         // Separator rows starting with "---" are then dropped.
         Iterable rest = ListUtils.drop(lines, hwcIndex + 1);
         ArrayList table = new ArrayList<>();
         for (Object item : rest) {
            String row = (String) item;
            if (StringsKt.isBlank(row) || StringHelpers.startsWith$default(row, "Display ", false, 2, null)) {
               break;
            }
            table.add(item);
         }

         ArrayList rows = new ArrayList<>();
         for (Object item : table) {
            if (!StringHelpers.startsWith$default((String) item, "---", false, 2, null)) {
               rows.add(item);
            }
         }

         hwcRows = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(rows, 10));
         for (Object item : rows) {
            String row = (String) item;
            String value;
            // Rows with no '|' that name nothing owned collapse to "other". All other rows are
            // trimmed, with runs of spaces joined.
            if (!StringHelpers.contains$default(row, '|', false, 2, null) && !owned.containsMatchIn(row)) {
               value = "other";
            } else {
               String trimmed = StringsKt.trim(row).toString();
               value = new Regex(" +").replace(trimmed, " ");
            }
            hwcRows.add(value);
         }
      } else {
         hwcRows = CollectionUtils2.listOf("no HWC table");
      }

      int lineIndex = 0;
      for (String line : (List<String>) lines) {
         // The hierarchy starts at the first line that is exactly "Layer Hierarchy" once trimmed.
         if (Equality.areEqual(StringsKt.trim(line).toString(), "Layer Hierarchy")) {
            treeIndex = lineIndex;
            break;
         }
         lineIndex++;
      }

      Collection treeRows;
      if (treeIndex >= 0) {
         Iterable rest = ListUtils.drop(lines, treeIndex + 1);
         ArrayList section = new ArrayList<>();
         for (Object item : rest) {
            CharSequence line = (String) item;
            // The section holds the following empty or indented lines. The first line starting
            // with a non-whitespace character ends it.
            if (line.length() != 0 && !CharsKt.isWhitespace(StringSlices.first(line))) {
               break;
            }
            section.add(item);
         }

         Collection matched = new ArrayList<>();
         for (Object item : section) {
            String line = (String) item;
            if (new Regex("allpaper|Task=1#").containsMatchIn(line)
                  || (desktopPackage.length() > 0 && StringHelpers.contains$default(line, desktopPackage, false, 2, null))) {
               matched.add(item);
            }
         }

         // At most 30 matching lines are kept, each trimmed.
         Iterable limited = ListUtils.take(matched, 30);
         treeRows = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(limited, 10));
         for (String line : (Iterable<String>) limited) {
            treeRows.add(StringsKt.trim(line).toString());
         }
      } else {
         // Without a hierarchy the tree section is empty, but its label is still written.
         treeRows = CollectionUtils2.emptyList();
      }

      // lines from the desktop package's "Window #" entry onwards
      Iterable windowLines = StringsKt.lines(window);
      ArrayList fromDesktopWindow = new ArrayList<>();
      boolean found = false;
      for (Object item : windowLines) {
         // Once the desktop window header is seen, every later line is collected. With an empty
         // desktopPackage nothing is.
         if (found) {
            fromDesktopWindow.add(item);
            continue;
         }
         String line = (String) item;
         if (StringHelpers.contains$default(line, "Window #", false, 2, null) && desktopPackage.length() > 0
               && StringHelpers.contains$default(line, desktopPackage, false, 2, null)) {
            fromDesktopWindow.add(item);
            found = true;
         }
      }

      // Keeps the header, then only the attribute lines before the next "Window #" entry, so later
      // windows are left out.
      List header = ListUtils.take(fromDesktopWindow, 1);
      Iterable afterHeader = ListUtils.drop(fromDesktopWindow, 1);
      ArrayList windowBlock = new ArrayList<>();
      for (Object item : afterHeader) {
         if (StringHelpers.contains$default((String) item, "Window #", false, 2, null)) {
            break;
         }
         windowBlock.add(item);
      }

      Collection attributes = new ArrayList<>();
      for (Object item : windowBlock) {
         if (WINDOW_ATTRS.containsMatchIn((String) item)) {
            attributes.add(item);
         }
      }

      Iterable windowRows = ListUtils.plus(header, attributes);
      // Order is the HWC label, HWC rows, tree label, tree rows, window label, then the trimmed
      // window rows.
      List sections = ListUtils.plusElement(ListUtils.plus(ListUtils.plusElement(ListUtils.plus(CollectionUtils2.listOf("HWC"),
            hwcRows), "tree"), treeRows), "window");
      Collection trimmedWindowRows = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(windowRows, 10));
      for (String row : (Iterable<String>) windowRows) {
         trimmedWindowRows.add(StringsKt.trim(row).toString());
      }
      return StringSlices.take(ListUtils.joinToString$default(ListUtils.plus(sections, trimmedWindowRows), "\n", null, null, 0,
            null, null, 62, null), 8000);
   }

   /**
    * Trims both ends and turns each run of spaces into one; tabs inside the line stay as they are.
    */
   public final String collapseSpaces(String line) {
      String trimmed = StringsKt.trim(line).toString();
      return SPACES.replace(trimmed, " ");
   }

   public final boolean isLayerHeader(String line) {
      // A header is a "Layer 0x" line with an optional +, - or space marker, a "Layer [n] " line,
      // or a whole indented line holding one token ending in #digits, such as "  Foo#12".
      return LAYER_ZERO_HEADER.containsMatchIn(line) || LAYER_HEADER.containsMatchIn(line) || TASK_ENTRY.matches(line);
   }

   public static CharSequence truncate(String value) {
      return StringSlices.take(value, 240);
   }

   /**
    * Rethrows any Throwable, checked ones included, without wrapping. The return type only lets
    * callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      INSTANCE = new SurfaceFlingerDumper();
      // The lookahead keeps a radius such as 05 from matching, so only an exact 0 is stripped.
      BACKGROUND_BLUR_ZERO = new Regex("backgroundBlurRadius=0(?!\\d)");
      NO_BLUR = new Regex("no blur", RegexOption.IGNORE_CASE);
      BLUR_ALGORITHM = new Regex("blur algorithm|u_blur|u_boxBlur|\\w_blur_|kctx-", RegexOption.IGNORE_CASE);
      LAYER_HEADER = new Regex("^\\s*Layer \\[\\d+\\] ");
      BLUR = new Regex("blur", RegexOption.IGNORE_CASE);
      REGION = new Regex("region", RegexOption.IGNORE_CASE);
      BOUNDS_LINE = new Regex("^\\s*\\[\\s*-?\\d+,");
      SPACES = new Regex(" +");
      LAYER_ZERO_HEADER = new Regex("^\\s*[+\\- ]?\\s*Layer\\s+0x");
      TASK_ENTRY = new Regex("^\\s+\\S+#\\d+\\s*$");
      lastDumpTime = new AtomicLong(0L);
      WINDOW_ATTRS = new Regex("mAttrs|mViewVisibility|mHasSurface|mDrawState|mShownAlpha|mLastAlpha|isOnScreen|isVisible|mAnimatingExit");
   }
}
