/*
 * Loads the workspace settings from up to three sources in turn: a content provider call, a JSON
 * snapshot kept in device-protected shared preferences, and an ordered broadcast given four
 * seconds to answer. A config from the provider or the broadcast is written back as the snapshot
 * and, inside the system UI process, its touch-diagnostics flag is applied. All paths, and
 * ConfigResultReceiver, turn extras into a WorkspaceTopConfig through fromBundle. The snapshot
 * code stores only prefixed string, boolean, int and all-string list extras.
 */
package io.github.caldalin.nextep.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionRegistry;
import unnamed.CollectionUtils2;
import unnamed.ConfigQueryIntent;
import unnamed.ConfigRepository;
import unnamed.ContentModeResolver;
import unnamed.DialogHolder;
import unnamed.Logger;
import unnamed.FontNormalizer;
import unnamed.ListUtils;
import unnamed.LocaleHelper;
import unnamed.MathUtils;
import unnamed.Requirements;
import unnamed.TouchDiagnostics;
import unnamed.QsTileResolver;
import unnamed.WindowPositionValidator;
import kotlin.text.StringsKt;
import unnamed.StringHelpers;

public final class WorkspaceConfigStore {

  public static final WorkspaceConfigStore INSTANCE = new WorkspaceConfigStore();
  private static final String PREF_NAME = "nextep_workspace_config";
  private static final String VERIFIED_SNAPSHOT_KEY = "verified_snapshot_v1";

  /**
   * The broadcast reply is delivered through a main-looper handler, so blocking the main thread
   * here would also block the thread that must count down the latch; the provider call and the
   * wait are blocking too.
   */
  public final WorkspaceTopConfig getWorkspaceConfig(Context context) {
    if (Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
      Requirements.fail("Workspace config must be queried off the main thread");
      return null;
    }
    // If the provider call throws, extras are null, fromBundle gives null, and control drops
    // through to the snapshot.
    Bundle extras = queryConfigProvider(context);
    WorkspaceTopConfig providerConfig = fromBundle(extras);
    if (providerConfig != null) {
      if (extras == null) {
        Requirements.fail("Required value was null.");
        return null;
      }
      // Fresh provider extras replace the stored snapshot, so a later provider failure can fall
      // back on them.
      INSTANCE.saveVerifiedSnapshot(context, extras);
      INSTANCE.applyToSystemUi(context, providerConfig);
      return providerConfig;
    }
    // A snapshot hit is returned as is, without being saved again or applied to the system UI.
    WorkspaceTopConfig snapshotConfig = loadVerifiedSnapshot(context);
    if (snapshotConfig != null) {
      return snapshotConfig;
    }
    // Last resort: the receiver fills the two holders and counts the latch down once the broadcast
    // has run through all receivers.
    CountDownLatch latch = new CountDownLatch(1);
    DialogHolder bundleHolder = new DialogHolder();
    DialogHolder configHolder = new DialogHolder();
    ConfigResultReceiver receiver = new ConfigResultReceiver(bundleHolder, configHolder, latch);
    try {
      // No receiver permission, initial result code 0 and no initial data or extras; the final
      // result code comes from whoever answers the broadcast.
      context.sendOrderedBroadcast(
          ConfigQueryIntent.INSTANCE.create(),
          null,
          receiver,
          new Handler(Looper.getMainLooper()),
          0,
          null,
          null);
      // The boolean from await is ignored: on timeout configHolder is still empty, so null is
      // returned and nothing is saved.
      latch.await(4000L, TimeUnit.MILLISECONDS);
      WorkspaceTopConfig broadcastConfig = (WorkspaceTopConfig) configHolder.value;
      if (broadcastConfig != null) {
        Bundle broadcastBundle = (Bundle) bundleHolder.value;
        if (broadcastBundle != null) {
          saveVerifiedSnapshot(context, broadcastBundle);
        }
        applyToSystemUi(context, broadcastConfig);
      }
      return broadcastConfig;
    } catch (Throwable failure) {
      Throwable reported = failure;
      if (reported != null) {
        Logger.instance.warn("workspace_config", "Unable to query module settings", reported);
      }
      return null;
    }
  }

  // Asks the settings provider for its extras; a failed call yields null.
  private Bundle queryConfigProvider(Context context) {
    try {
      return context.getContentResolver()
          .call(Uri.parse("content://io.github.sampledev.panes.workspace.config"), "query", null, null);
    } catch (Throwable failure) {
      return null;
    }
  }

  /**
   * Only the system UI process acts on the config here; any other caller returns without side
   * effects.
   */
  public final void applyToSystemUi(Context context, WorkspaceTopConfig config) {
    if (!Objects.equals(context.getPackageName(), "com.android.systemui")) {
      return;
    }
    TouchDiagnostics.instance.setDiagnosticsEnabled(context, config.getTouchDiagnostics());
  }

  /**
   * Serializes the bundle to a single JSON string under one preference key. Only keys with the
   * extras prefix are kept. String, Boolean and Integer values are stored unchanged, and an
   * ArrayList is stored as a JSON array only when every element is a String. All other types are
   * skipped silently, so ["a", 1] is dropped while [] is stored.
   */
  public final void saveVerifiedSnapshot(Context context, Bundle bundle) {
    Throwable failure = (Throwable) null;
    try {
      JSONObject json = new JSONObject();
      for (String key : bundle.keySet()) {
        if (StringHelpers.startsWith$default(key, "io.github.sampledev.panes.extra.", false, 2, null)) {
          Object value = bundle.get(key);
          if (!(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Integer)) {
            if (value instanceof ArrayList) {
              Iterable items = (Iterable) value;
              boolean allString = true;
              // The emptiness test only skips the loop; an empty list keeps allString true and is
              // still stored.
              if (!(items instanceof Collection) || !((Collection<?>) items).isEmpty()) {
                for (Object item : items) {
                  if (!(item instanceof String)) {
                    allString = false;
                    break;
                  }
                }
              }
              if (allString) {
                json.put(key, new JSONArray((Collection<?>) value));
              }
            }
          } else {
            json.put(key, value);
          }
        }
      }
      SharedPreferences prefs = getPreferences(context);
      String encoded = prefs.getString(VERIFIED_SNAPSHOT_KEY, null);
      String snapshot = json.toString();
      // Writes only when the JSON differs from what is stored. commit is synchronous, and a false
      // result throws into the catch below, so failures are logged and never reach the caller.
      if (!Objects.equals(encoded, snapshot)
          && !prefs.edit().putString(VERIFIED_SNAPSHOT_KEY, snapshot).commit()) {
        throw new IllegalStateException("Check failed.");
      }
    } catch (Throwable throwable) {
      failure = throwable;
    }
    if (failure != null) {
      Logger.instance.warn("workspace_config", "Unable to preserve verified settings", failure);
    }
  }

  /**
   * Device-protected storage stays readable before the user first unlocks the device; mode 0 is
   * private mode.
   */
  public final SharedPreferences getPreferences(Context context) {
    Context storageContext = context.createDeviceProtectedStorageContext();
    return storageContext.getSharedPreferences(PREF_NAME, 0);
  }

  /**
   * Reverses saveVerifiedSnapshot: it rebuilds a Bundle from the stored JSON and runs it through
   * fromBundle, so a snapshot missing a required key still gives null. Parse errors are logged and
   * also give null.
   */
  public final WorkspaceTopConfig loadVerifiedSnapshot(Context context) {
    Throwable failure = (Throwable) null;
    WorkspaceTopConfig snapshotConfig = (WorkspaceTopConfig) null;
    try {
      String snapshot = getPreferences(context).getString(VERIFIED_SNAPSHOT_KEY, null);
      if (snapshot != null) {
        JSONObject root = new JSONObject(snapshot);
        Bundle bundle = new Bundle();
        Iterator<?> keys = root.keys();
        while (keys.hasNext()) {
          String key = (String) keys.next();
          Object value = root.get(key);
          // Only these four JSON value types are restored; any other parsed value, such as a Long
          // or Double, is left out of the bundle.
          if (value instanceof String) {
            bundle.putString(key, (String) value);
          } else if (value instanceof Boolean) {
            bundle.putBoolean(key, ((Boolean) value).booleanValue());
          } else if (value instanceof Integer) {
            bundle.putInt(key, ((Number)value).intValue());
          } else if (value instanceof JSONArray) {
            ArrayList<String> values = new ArrayList<>();
            int length = ((JSONArray) value).length();
            for (int index = 0; index < length; ++index) {
              values.add(((JSONArray) value).getString(index));
            }
            bundle.putStringArrayList(key, values);
          }
        }
        snapshotConfig = fromBundle(bundle);
      }
    } catch (Throwable primaryFailure) {
      failure = primaryFailure;
    }
    Throwable snapshotFailure = failure;
    if (snapshotFailure != null) {
      Logger.instance.warn("workspace_config", "Unable to read verified settings snapshot", snapshotFailure);
    }
    return snapshotConfig;
  }

  /**
   * Only the content-mode and manual-order keys are required; every other key has a default, so a
   * partial bundle still builds a full config.
   */
  public final WorkspaceTopConfig fromBundle(Bundle bundle) {
    if (bundle == null
        || !bundle.containsKey("io.github.sampledev.panes.extra.TOP_CONTENT_MODE")
        || !bundle.containsKey("io.github.sampledev.panes.extra.MANUAL_APP_ORDER")) {
      return null;
    }

    String requestedLanguage = bundle.getString("io.github.sampledev.panes.extra.LANGUAGE_TAG");
    // A missing or unsupported language tag becomes the empty string.
    String language = requestedLanguage != null ? requestedLanguage : "";
    if (!LocaleHelper.INSTANCE.getSupportedLanguages().contains(language)) {
      language = "";
    }

    String title = bundle.getString("io.github.sampledev.panes.extra.TOP_TITLE");
    // The title is trimmed, and a blank or missing title becomes empty: "  Work " gives "Work",
    // while "   " gives "".
    if (title != null) {
      title = StringsKt.trim(title).toString();
      if (title != null) {
        if (!(title.length() > 0)) {
          title = null;
        }
        if (title == null) {
          title = "";
        }
      } else {
        title = "";
      }
    } else {
      title = "";
    }

    // The content-mode resolver receives the untrimmed title, or an empty string when it is
    // absent, not the trimmed value above.
    String topTitle = bundle.getString("io.github.sampledev.panes.extra.TOP_TITLE");
    String contentMode = ContentModeResolver.INSTANCE.resolve(
        bundle.getString("io.github.sampledev.panes.extra.TOP_CONTENT_MODE"), topTitle != null ? topTitle : "");
    boolean showSeconds = bundle.getBoolean("io.github.sampledev.panes.extra.TOP_SHOW_SECONDS", false);
    // Defaults to 50 and is clamped to 0..100, so a stored 150 gives 100.
    int frostStrength = MathUtils.clamp(bundle.getInt("io.github.sampledev.panes.extra.FROST_STRENGTH", 50), 0, 100);
    boolean manualApps = bundle.getBoolean("io.github.sampledev.panes.extra.MANUAL_APP_ORDER", false);

    List<String> topApps = bundle.getStringArrayList("io.github.sampledev.panes.extra.TOP_APPS");
    List<String> safeTopApps = topApps != null ? topApps : CollectionUtils2.emptyList();
    List<String> stripApps = bundle.getStringArrayList("io.github.sampledev.panes.extra.STRIP_ITEMS");
    // Without stored strip items, the list is built from the registry defaults joined with the top
    // apps through ListUtils.plus and ListUtils.distinct.
    if (stripApps == null) {
      ActionRegistry actionRegistry = ActionRegistry.INSTANCE;
      List<String> defaultActions = actionRegistry.getDefaults();
      List<String> topAppsForFallback = bundle.getStringArrayList("io.github.sampledev.panes.extra.TOP_APPS");
      if (topAppsForFallback == null) {
        topAppsForFallback = CollectionUtils2.emptyList();
      }
      stripApps = ListUtils.distinct(ListUtils.plus(defaultActions, topAppsForFallback));
    }
    List<String> quickPanel = ConfigRepository.INSTANCE.sanitize(bundle.getStringArrayList("io.github.sampledev.panes.extra.QUICK_PANEL_ITEMS"));
    // Note the defaults for absent keys: this flag, the status-bar gesture, background swipe,
    // auto-minimize and animations-off all default to true.
    boolean showStrip = bundle.getBoolean("io.github.sampledev.panes.extra.SHOW_STRIP_SETTINGS", true);
    boolean enableScroll = bundle.getBoolean("io.github.sampledev.panes.extra.TOP_TEXT_SCROLL", false);
    String font = FontNormalizer.INSTANCE.normalize(bundle.getString("io.github.sampledev.panes.extra.TOP_TEXT_FONT"));
    // Defaults to 16 and is clamped to 10..28, so 8 gives 10 and 40 gives 28.
    int fontSize = MathUtils.clamp(bundle.getInt("io.github.sampledev.panes.extra.TOP_TEXT_SIZE", 16), 10, 28);
    boolean bold = bundle.getBoolean("io.github.sampledev.panes.extra.TOP_TEXT_BOLD", false);
    boolean openOnSlotSwipe = bundle.getBoolean("io.github.sampledev.panes.extra.STATUS_BAR_GESTURE_ENABLED", true);
    List triggerGestures = QsTileResolver.INSTANCE.parseTiles(bundle.getString("io.github.sampledev.panes.extra.TRIGGER_GESTURE"), null);
    boolean backgroundSwipe = bundle.getBoolean("io.github.sampledev.panes.extra.SLOT_BACKGROUND_SWIPE_ENABLED", true);
    String landscapeVideo = WindowPositionValidator.normalizePosition$default(WindowPositionValidator.INSTANCE,
        bundle.getString("io.github.sampledev.panes.extra.LANDSCAPE_VIDEO"), false, 2, null);
    boolean autoMinimize = bundle.getBoolean("io.github.sampledev.panes.extra.AUTO_MINIMIZE_MAIN_ON_TOP_APP_SWITCH", true);
    boolean homeOnLock = bundle.getBoolean("io.github.sampledev.panes.extra.EXIT_ON_LOCK", false);
    List<TitleGroup> titleGroups = TitleGroup.Companion.parse(bundle.getString("io.github.sampledev.panes.extra.TITLE_GROUPS"));
    boolean titleAppsOnly = bundle.getBoolean("io.github.sampledev.panes.extra.TITLE_DEFAULT_HIDDEN", false);
    boolean disableAppAnimation = bundle.getBoolean("io.github.sampledev.panes.extra.APP_ANIMATIONS_OFF", true);
    boolean showNavigationButtons = bundle.getBoolean("io.github.sampledev.panes.extra.NAVIGATION_BUTTONS_ENABLED", false);
    boolean alignKeyboard = bundle.getBoolean("io.github.sampledev.panes.extra.KEYBOARD_FOLLOWS_MAIN", false);
    List<String> gestureBlockedPackages = bundle.getStringArrayList("io.github.sampledev.panes.extra.GESTURE_BLOCKED_PACKAGES");
    // A missing blocked-packages list becomes an empty set.
    Set<String> blockedPackages = ListUtils.toSet(gestureBlockedPackages != null ? gestureBlockedPackages : CollectionUtils2.emptyList());
    boolean touchDiagnostics = bundle.getBoolean("io.github.sampledev.panes.extra.TOUCH_DIAGNOSTICS", false);
    // Arguments are positional, with many adjacent booleans, so their order must match the
    // WorkspaceTopConfig constructor exactly; a swap would still compile.
    return new WorkspaceTopConfig(
        title, contentMode, showSeconds, frostStrength, manualApps, safeTopApps,
        stripApps, quickPanel, showStrip, enableScroll, font, fontSize, bold,
        openOnSlotSwipe, triggerGestures,
        backgroundSwipe, landscapeVideo, autoMinimize, homeOnLock, titleGroups,
        titleAppsOnly, disableAppAnimation, showNavigationButtons, alignKeyboard, language, blockedPackages,
        touchDiagnostics);
  }
}
