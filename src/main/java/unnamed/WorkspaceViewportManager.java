/*
 * Keeps one workspace layout profile per display configuration and stores them in device-protected
 * SharedPreferences under keys built from navigation mode, pixel size, density, rotation,
 * immersive flag and slot count. recalculateViewport builds the key and tries four sources in
 * order: a stored profile in config format, a stored comma-separated snapshot, live maximum window
 * metrics, and finally raw display metrics, which are not saved. applySnapshot turns the chosen
 * snapshot into baseProfile, then layers pin aspect, control-at-bottom and square corners over it
 * to form currentProfile, which is published through WorkspaceDesktopBridge. Setters change one
 * input and, where they notify, post the listener on the main-thread handler after removing any
 * pending post. A default-display listener recalculates once a snapshot exists and notifies only
 * when the snapshot changes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import io.github.caldalin.nextep.workspace.SidebarSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Tracks the active display viewport and supplies matching workspace layout profiles.
 *
 * <p>
 * Profiles are stored per viewport key, built from the navigation mode, display size,
 * density, rotation, the square flag and the slot count, and persisted in the base
 * profile's config format.
 */
public final class WorkspaceViewportManager {
    /**
     * Shared helper that builds preference keys and compares a profile's gapless flag with the
     * immersive flag.
     */
    public static final ViewportKeys VIEWPORT_KEYS = new ViewportKeys();
    /**
     * Opened through a device-protected storage context, so it can be read before the user unlocks
     * the device.
     */
    private static final String VIEWPORT_PREFS = "nextep_viewport_profiles_v1";
    private static final String NAV_BUTTONS_KEY = "navigation_buttons_enabled";
    /**
     * These two prefixes match the literals in buildKey; BUTTONS_PREFIX entries are dropped when
     * buttons are enabled, and saveViewportProfile prunes entries under both.
     */
    private static final String BUTTONS_PREFIX = "buttons_v1:";
    private static final String FULL_PREFIX = "full_v1:";

    public final Context context;
    public final SharedPreferences prefs;
    public final Handler handler;
    public final Runnable refreshTask;
    /**
     * Persisted under NAV_BUTTONS_KEY; when true, the key uses the buttons prefix and live
     * navigation insets are read whatever the system navigation setting is.
     */
    public boolean navButtonsEnabled;
    public boolean immersive;
    public boolean lockedLandscape;
    public boolean squareCorners;
    /**
     * Either null or clamped to the range 16/9 to 3.0, and applied as the pin aspect on top of
     * baseProfile.
     */
    public Double aspectRatio;
    /**
     * Null until the first recalculation; the display listener and setImmersive do no
     * recalculation while it is null.
     */
    public Snapshot snapshot;
    /**
     * Key of the applied profile. Setting it to null pushes the next recalculateViewport past its
     * early return, and the full-display fallback stores null so that case is retried on every
     * call.
     */
    public String lastKey;
    /**
     * Profile without the session overlays; this is the one saveViewportProfile writes, so aspect,
     * lock and square corners are never persisted.
     */
    public WorkspaceLayoutProfile baseProfile;
    public WorkspaceLayoutProfile currentProfile;
    public int slotCount;
    /**
     * Both values are recomputed on each non-cached recalculation and passed into every profile
     * built from stored text or from defaults.
     */
    public int topInset;
    public int extraTopPadding;
    public final Action listener;
    public final DisplayManager displayManager;

    /**
     * Creates a manager without loading a viewport snapshot.
     * The first request always recalculates against the live display.
     */
    public WorkspaceViewportManager (final Context context, final Action listener) {
        this.context = context;
        this.listener = listener;
        // If storage cannot be opened, prefs stays null, and every later read or write checks for
        // null first.
        SharedPreferences storage = null;
        try {
            storage = context.createDeviceProtectedStorageContext()
                .getSharedPreferences(VIEWPORT_PREFS, Context.MODE_PRIVATE);
        } catch (Throwable e) {
            Logger.instance.warn("workspace_viewport", "Viewport storage unavailable", e);
        }
        prefs = storage;

        handler = new Handler(Looper.getMainLooper());
        navButtonsEnabled = prefs != null && prefs.getBoolean(NAV_BUTTONS_KEY, false);
        // Starts at 4 until setSlotCount normalizes another value.
        slotCount = 4;
        // A single Runnable instance lets removeCallbacks cancel a pending post before re-posting,
        // so at most one listener call is queued.
        refreshTask = () -> this.listener.invoke();
        displayManager = this.context.getSystemService(DisplayManager.class);
        try {
            if (displayManager != null) {
                // The callbacks run on the main-looper handler, the same thread the refresh posts
                // use.
                displayManager.registerDisplayListener(new DisplayManager.DisplayListener() {
                    @Override
                    public void onDisplayAdded (final int displayId) {}

                    @Override
                    public void onDisplayChanged (final int displayId) {
                        // Changes to other displays are ignored, and so are changes before the
                        // first snapshot, which the first resolveProfile will compute anyway.
                        if (displayId != Display.DEFAULT_DISPLAY || snapshot == null) {
                            return;
                        }
                        final Snapshot oldSnapshot = snapshot;
                        // If the key is unchanged (same size, dpi, rotation and flags),
                        // recalculateViewport returns early, the snapshot stays equal and no
                        // notification follows; a rotation from 0 to 1 changes the key and so can
                        // notify.
                        recalculateViewport();
                        if (Objects.equals(snapshot, oldSnapshot)) {
                            return;
                        }
                        handler.removeCallbacks(refreshTask);
                        handler.post(refreshTask);
                    }

                    @Override
                    public void onDisplayRemoved (final int displayId) {}
                }, handler);
            }
        } catch (Throwable e) {
            Logger.instance.warn("workspace_viewport", "Display rotation listener unavailable", e);
        }
    }

    /**
     * Persists the flag. When enabling, it deletes every stored buttons entry so those profiles
     * are re-recorded from live insets. It then recalculates and notifies only if the snapshot
     * changed.
     */
    public final void setNavButtonsEnabled (final boolean enabled) {
        if (navButtonsEnabled == enabled) {
            return;
        }
        final Snapshot oldSnapshot = snapshot;
        navButtonsEnabled = enabled;
        try {
            final SharedPreferences.Editor editor;
            if (prefs != null && (editor = prefs.edit()) != null) {
                editor.putBoolean(NAV_BUTTONS_KEY, enabled);
                if (enabled) {
                    // Drop the profiles recorded for the buttons navigation mode.
                    final Map<String, ?> all = prefs.getAll();
                    if (all != null) {
                        // Matching keys are gathered from the getAll map first and removed through
                        // the editor, which takes effect at apply.
                        final List<String> buttonKeys = new ArrayList<>();
                        for (final String fullKey : all.keySet()) {
                            if (fullKey.startsWith(BUTTONS_PREFIX)) {
                                buttonKeys.add(fullKey);
                            }
                        }
                        for (final String fullKey : buttonKeys) {
                            editor.remove(fullKey);
                        }
                    }
                }
                editor.apply();
            }
        } catch (Throwable e) {
            Logger.instance.warn("workspace_viewport", "Unable to save navigation mode", e);
        }
        // Needed because the key can stay the same: on a device already in three-button mode,
        // navigationReady was true before and after, so without this the early return would reuse
        // the old profile.
        lastKey = null;
        recalculateViewport();
        if (!Objects.equals(oldSnapshot, snapshot)) {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
    }

    /**
     * Before any snapshot exists, only the flag is stored, and the first recalculation picks it
     * up. Clearing currentProfile forces applySnapshot to rebuild even if the new snapshot equals
     * the old one.
     */
    public final void setImmersive (final boolean enabled) {
        if (immersive == enabled) {
            return;
        }
        immersive = enabled;
        if (snapshot == null) {
            return;
        }
        lastKey = null;
        currentProfile = null;
        recalculateViewport();
    }

    public final void setSlotCount (final int count) {
        // The comparison is made after normalization, so an input that maps to the current count
        // changes nothing.
        final int normalized = ThreadCountLimits.coerceAllowed(count);
        if (normalized == slotCount) {
            return;
        }
        slotCount = normalized;
        lastKey = null;
        // Clearing currentProfile makes applySnapshot rebuild the profile; the listener is then
        // always notified.
        currentProfile = null;
        recalculateViewport();
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    public final WorkspaceGeometry getProfileForSide (final SidebarSide side, final boolean locked, final boolean forceRefresh) {
        // The lock is applied first, so the returned geometry already reflects the control
        // position; forceRefresh also re-reads the display.
        setLockedLandscape(locked);
        return resolveProfile(forceRefresh).sideGeometry(side);
    }

    /**
     * Rebuilds currentProfile from baseProfile without re-reading the display and publishes it,
     * but posts no listener call. While baseProfile is null, only the flag is stored, and
     * applySnapshot uses it later.
     */
    public final void setSquareCorners (final boolean square) {
        if (square == squareCorners) {
            return;
        }
        squareCorners = square;
        final WorkspaceLayoutProfile base = baseProfile;
        if (base == null) {
            return;
        }
        currentProfile = base
            .withPinAspect(aspectRatio)
            .withControlAtBottom(lockedLandscape)
            .withImmersive(squareCorners);
        if (currentProfile == null) {
            Checks.fail("Required value was null.");
            return;
        }
        WorkspaceDesktopBridge.INSTANCE.publishLayoutProfile(context, currentProfile);
    }

    public final void setAspectRatio (final Double ratio) {
        // Clamping examples: 1.5 becomes 16/9 (about 1.778), 3.5 becomes 3.0, and 2.0 is kept;
        // null stays null.
        final Double clamped = ratio != null ? Math.min(Math.max(ratio, 16.0 / 9.0), 3.0) : null;
        // The values are compared as doubles with null handled, so setting the same clamped ratio
        // twice returns early.
        if (clamped == null ? aspectRatio == null
                : aspectRatio != null && clamped.doubleValue() == aspectRatio.doubleValue()) {
            return;
        }
        aspectRatio = clamped;

        WorkspaceLayoutProfile base = baseProfile;
        // With no base yet, resolveProfile supplies one, recalculating if there is no snapshot,
        // and its overlays are reset to no aspect and no bottom control; baseProfile itself is not
        // assigned here.
        if (base == null) {
            base = resolveProfile(false)
                .withPinAspect(null)
                .withControlAtBottom(false)
                .withImmersive(squareCorners);
        }
        currentProfile = base
            .withPinAspect(clamped)
            .withControlAtBottom(lockedLandscape)
            .withImmersive(squareCorners);

        if (currentProfile == null) {
            Checks.fail("Required value was null.");
            return;
        }
        WorkspaceDesktopBridge.INSTANCE.publishLayoutProfile(context, currentProfile);
        // Unlike the lock and square-corner setters, an aspect change also notifies the listener.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    /**
     * Called by getProfileForSide on every request, so it returns early when nothing changed and,
     * like setSquareCorners, re-layers only from baseProfile.
     */
    public final void setLockedLandscape (final boolean locked) {
        if (locked == lockedLandscape) {
            return;
        }
        this.lockedLandscape = locked;
        final WorkspaceLayoutProfile base = baseProfile;
        if (base == null) {
            return;
        }
        currentProfile = base
            .withPinAspect(aspectRatio)
            .withControlAtBottom(locked)
            .withImmersive(squareCorners);
        if (currentProfile == null) {
            Checks.fail("Required value was null.");
            return;
        }
        WorkspaceDesktopBridge.INSTANCE.publishLayoutProfile(context, currentProfile);
    }

    /**
     * Recalculates only when forced or before the first snapshot; otherwise it returns the cached
     * currentProfile and relies on the display listener and setters to keep it current.
     */
    public final WorkspaceLayoutProfile resolveProfile (final boolean forceRefresh) {
        if (forceRefresh || snapshot == null) {
            recalculateViewport();
        }
        final WorkspaceLayoutProfile profile = currentProfile;
        if (profile != null) {
            return profile;
        }
        Checks.fail("Required value was null.");
        return null;
    }

    public final void recalculateViewport () {
        final DisplayMetrics metrics = context.getResources()
            .getDisplayMetrics();
        final DisplayManager manager = displayManager;
        final int rotation;
        final Display defaultDisplay;
        // Rotation falls back to 0 when the display service or the default display is unavailable.
        if (manager != null && (defaultDisplay = manager.getDisplay(Display.DEFAULT_DISPLAY)) != null) {
            rotation = defaultDisplay.getRotation();
        } else {
            rotation = 0;
        }

        // Navigation insets count either when the user flag is on or when the system reports
        // three-button navigation.
        final boolean navigationReady = navButtonsEnabled || isThreeButtonNavigation();
        // Example: buttons on, 1080x2400 px, 420 dpi, rotation 0, not immersive, 4 slots gives
        // "buttons_v1:1080:2400:420:0:slots4"; immersive inserts ":square" before ":slots".
        final String key = VIEWPORT_KEYS.buildKey(navigationReady, metrics.widthPixels, metrics.heightPixels,
            metrics.densityDpi, rotation, immersive, slotCount);
        // Same key and an existing snapshot means the applied profile is still valid, so nothing
        // is read or published.
        if (Objects.equals(lastKey, key) && snapshot != null) {
            return;
        }

        String profileText;
        try {
            profileText = prefs != null ? prefs.getString(key, null) : null;
        } catch (Throwable e) {
            profileText = null;
        }
        final int statusBarPx = computeTopInset(metrics.density);
        final int pinnedInset = immersive ? 0
            : StatusBarPinner.computeInsetPxDefault(StatusBarPinner.instance, metrics.density, false, 2, null);
        // Example: a status bar of 96 px with a pinned inset of 60 px gives 36; if the pinned
        // inset is larger, the result floors at 0. In immersive mode, the pinned inset is 0.
        topInset = Math.max(statusBarPx - pinnedInset, 0);
        // 16 dp of padding outside MIUI and immersive mode; at density 2.625 that is 42 px.
        extraTopPadding = !StatusBarPinner.instance.isMiui() && !immersive ? (int) (16.0F * metrics.density) : 0;

        WorkspaceLayoutProfile profile = WorkspaceLayoutProfile.FACTORY.fromConfigString(profileText, topInset, extraTopPadding, slotCount);
        WorkspaceLayoutProfile storedProfile = null;
        if (profile != null) {
            // A stored profile is rejected if it carries a pin aspect, a different slot count, a
            // gapless flag that differs from immersive, or non-default navigation insets while
            // navigation is not ready.
            if (profile.getPinAspect() != null
                    || profile.getSlotCount() != slotCount
                    || !VIEWPORT_KEYS.matchesImmersive(profile, immersive)
                    || !navigationReady && !Objects.equals(profile.getGeometry().getNavigationInsets(),
                        new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null))) {
                profile = null;
            }
            if (profile != null) {
                // Rebuilds the stored profile through copy$default, passing the current rotation
                // into its copied geometry.
                storedProfile = WorkspaceLayoutProfile.copy$default(profile,
                    WorkspaceGeometry.copy$default(profile.getGeometry(), 0, 0, 0, 0, null, null, rotation, false, 0, 0, 0,
                        false, false, 0, false, 32703, null),
                    0, 0, 0, null, 0, 0, 126, null);
            }
        }
        if (storedProfile != null) {
            final WorkspaceGeometry geometry = storedProfile.getGeometry();
            // Density is recovered from dpi; for example, 420 / 160 = 2.625, matching the rounding
            // back to dpi in applySnapshot.
            applySnapshot(new Snapshot(geometry.getScreenWidth(), geometry.getScreenHeight(),
                storedProfile.getDensityDpi() / 160.0F, geometry.getNavigationInsets(), rotation), key, storedProfile);
            // Re-saves only when the re-serialized text differs from what was stored, which also
            // prunes old entries.
            if (!Objects.equals(profileText, storedProfile.toConfigString())) {
                saveViewportProfile(key);
            }
            return;
        }

        Snapshot oldSnapshot;
        try {
            // Second stored format; the rotation comes from the current display, not from the
            // text.
            oldSnapshot = Snapshot.FACTORY.parseSnapshot(profileText, navigationReady, rotation);
        } catch (Throwable e) {
            oldSnapshot = null;
        }
        if (oldSnapshot != null) {
            // With a null profile, defaults are built from the snapshot, and saving then replaces
            // the comma text under the same key with the config format.
            applySnapshot(oldSnapshot, key, null);
            saveViewportProfile(key);
            return;
        }

        Snapshot displaySnapshot = null;
        Throwable metricsError = null;
        try {
            final WindowMetrics maximumMetrics = context.getSystemService(WindowManager.class).getMaximumWindowMetrics();
            final Rect bounds = maximumMetrics.getBounds();
            // Bounds of 1 px or less count as unusable and are sent to the fallback through the
            // catch.
            if (bounds.width() <= 1 || bounds.height() <= 1) {
                throw new IllegalStateException("Check failed.");
            }
            final WorkspaceNavigationInsets navigationInsets;
            if (navigationReady) {
                // Visibility is ignored, so a hidden navigation bar still reserves its space in
                // the recorded insets.
                final Insets insets = maximumMetrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
                navigationInsets = new WorkspaceNavigationInsets(insets.left, insets.top, insets.right, insets.bottom);
            } else {
                navigationInsets = new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null);
            }
            displaySnapshot = new Snapshot(bounds.width(), bounds.height(), metrics.density, navigationInsets, rotation);
        } catch (Throwable e) {
            metricsError = e;
        }
        if (metricsError == null) {
            applySnapshot(displaySnapshot, key, null);
            saveViewportProfile(key);
            Logger.instance.info("workspace_viewport",
                "Recorded buttons=" + navigationReady + " key=" + key + " viewport=" + displaySnapshot + " status=" + topInset);
        } else {
            // The fallback uses full display metrics and default insets, and passes a null key:
            // nothing is saved, and the next recalculation tries again.
            Logger.instance.warn("workspace_viewport", "Window metrics unavailable; using full-display fallback", metricsError);
            applySnapshot(new Snapshot(metrics.widthPixels, metrics.heightPixels, metrics.density,
                new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null), rotation), null, null);
        }
    }

    /**
     * Returns the larger of the status-bar and display-cutout top insets. When that is zero or
     * unavailable, it uses 40 dp, for example 120 px at density 3.0.
     */
    public final int computeTopInset (final float density) {
        Integer maxInset;
        try {
            final WindowInsets insets = context.getSystemService(WindowManager.class).getMaximumWindowMetrics()
                .getWindowInsets();
            maxInset = Math.max(insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top,
                insets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout()).top);
        } catch (Throwable e) {
            maxInset = null;
        }
        if (maxInset != null && maxInset > 0) {
            return maxInset;
        }
        return Math.round(40.0F * density);
    }

    /**
     * Rebuilds only when the snapshot differs or no currentProfile exists; otherwise it just
     * records the snapshot and key. A non-null profile is used as the base directly.
     */
    public final void applySnapshot (
        final Snapshot newSnapshot,
        final String key,
        final WorkspaceLayoutProfile profile) {
        if (!Objects.equals(snapshot, newSnapshot) || currentProfile == null) {
            final WorkspaceLayoutProfile defaults;
            if (profile == null) {
                defaults = WorkspaceLayoutProfile.Factory.create$default(
                    WorkspaceLayoutProfile.FACTORY,
                    newSnapshot.getWidth(),
                    newSnapshot.getHeight(),
                    Math.round(newSnapshot.getDensity() * 160.0F),
                    newSnapshot.getNavigationInsets(),
                    newSnapshot.getDisplayRotation(),
                    false,
                    topInset,
                    extraTopPadding,
                    immersive,
                    slotCount,
                    false,
                    1056,
                    null);
            } else {
                defaults = profile;
            }
            baseProfile = defaults;
            if (defaults == null) {
                Checks.fail("Required value was null.");
                return;
            }
            // Same layering order as the setters: pin aspect, then control position, then square
            // corners.
            currentProfile = defaults
                .withPinAspect(aspectRatio)
                .withControlAtBottom(lockedLandscape)
                .withImmersive(squareCorners);
            if (currentProfile == null) {
                Checks.fail("Required value was null.");
                return;
            }
            WorkspaceDesktopBridge.INSTANCE.publishLayoutProfile(context, currentProfile);
        }
        // Set only on the normal path; the earlier null returns leave the previous snapshot and
        // key in place.
        snapshot = newSnapshot;
        lastKey = key;
    }

    /**
     * Writes baseProfile under the key and prunes other buttons and full entries. If baseProfile
     * is null, the throw is caught before apply, so the pruning is discarded too and only a
     * warning is logged.
     */
    public final void saveViewportProfile (final String key) {
        try {
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    final Map<String, ?> all = prefs.getAll();
                    final Iterable<String> keys = all != null ? all.keySet() : Collections.<String>emptySet();
                    final List<String> staleKeys = new ArrayList<>();
                    for (final String existing : keys) {
                        if ((existing.startsWith(BUTTONS_PREFIX) || existing.startsWith(FULL_PREFIX))
                                && !Objects.equals(existing, key)) {
                            staleKeys.add(existing);
                        }
                    }
                    // Keep at most 15 other stored profiles.
                    for (final String existing : staleKeys.subList(0, Math.max(staleKeys.size() - 15, 0))) {
                        editor.remove(existing);
                    }
                    final WorkspaceLayoutProfile base = baseProfile;
                    if (base == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    editor.putString(key, base.toConfigString());
                    editor.apply();
                }
            }
        } catch (Throwable e) {
            Logger.instance.warn("workspace_viewport", "Unable to save viewport profile", e);
        }
    }

    /** Returns whether the system uses three-button navigation ({@code navigation_mode} 0). */
    public final boolean isThreeButtonNavigation () {
        try {
            // A missing setting reads as -1 and any failure returns false, so both count as not
            // three-button.
            return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", -1) == 0;
        } catch (Throwable e) {
            return false;
        }
    }

    public static final class ViewportKeys {
        public ViewportKeys () {}

        /**
         * The prefix literals equal BUTTONS_PREFIX and FULL_PREFIX, which the pruning and deletion
         * code matches against.
         */
        public final String buildKey (final boolean navButtonsEnabled, final int width, final int height, final int densityDpi,
                final int displayRotation, final boolean immersive, final int slotCount) {
            final String prefix = navButtonsEnabled ? "buttons_v1:" : "full_v1:";
            final String suffix = immersive ? ":square" : "";
            return prefix + width + ":" + height + ":" + densityDpi + ":" + displayRotation + suffix + ":slots" + slotCount;
        }

        public final boolean matchesImmersive (final WorkspaceLayoutProfile profile, final boolean immersive) {
            return profile.isGapless() == immersive;
        }
    }

    /**
     * Value type for a recorded viewport. Its equals and hashCode compare all five fields, which
     * decides whether applySnapshot rebuilds and whether listeners are notified.
     */
    public static final class Snapshot {
        public static final Factory FACTORY = new Factory();
        public final int width;
        public final int height;
        public final float density;
        public final WorkspaceNavigationInsets navigationInsets;
        public final int displayRotation;

        public Snapshot (final int width, final int height, final float density,
                final WorkspaceNavigationInsets navigationInsets, final int displayRotation) {
            this.width = width;
            this.height = height;
            this.density = density;
            this.navigationInsets = navigationInsets;
            this.displayRotation = displayRotation;
        }

        public final int getHeight () {
            return height;
        }

        public final int getDisplayRotation () {
            return displayRotation;
        }

        @Override
        public boolean equals (final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Snapshot)) {
                return false;
            }
            final Snapshot that = (Snapshot) other;
            if (width != that.width) {
                return false;
            }
            if (height != that.height) {
                return false;
            }
            // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
            // matches Float.hashCode.
            if (Float.compare(density, that.density) != 0) {
                return false;
            }
            if (!Objects.equals(navigationInsets, that.navigationInsets)) {
                return false;
            }
            return displayRotation == that.displayRotation;
        }

        public final int getWidth () {
            return width;
        }

        public final WorkspaceNavigationInsets getNavigationInsets () {
            return navigationInsets;
        }

        @Override
        public int hashCode () {
            return (((Integer.hashCode(width) * 31 + Integer.hashCode(height)) * 31 + Float.hashCode(density)) * 31
                + navigationInsets.hashCode()) * 31 + Integer.hashCode(displayRotation);
        }

        public final float getDensity () {
            return density;
        }

        @Override
        public String toString () {
            return "Snapshot(width=" + width + ", height=" + height + ", density=" + density
                + ", navigationInsets=" + navigationInsets + ", displayRotation=" + displayRotation + ")";
        }

        public static final class Factory {
            public Factory () {}

            /**
             * Parses a stored "width,height,density,left,top,right,bottom" snapshot, returning null when
             * the text is missing or fails validation.
             */
            public final Snapshot parseSnapshot (final String input, final boolean navigationReady, final int rotation) {
                try {
                    if (input == null) {
                        return null;
                    }
                    // The -1 limit keeps trailing empty fields, so "1,2,3,4,5,6," still splits
                    // into 7 parts and then fails in parseInt.
                    final String[] parts = input.split(",", -1);
                    if (parts.length != 7) {
                        return null;
                    }
                    final Snapshot parsed = new Snapshot(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Float.parseFloat(parts[2]),
                        new WorkspaceNavigationInsets(Integer.parseInt(parts[3]), Integer.parseInt(parts[4]),
                            Integer.parseInt(parts[5]), Integer.parseInt(parts[6])),
                        rotation);
                    final WorkspaceNavigationInsets insets = parsed.getNavigationInsets();
                    if (parsed.getWidth() <= 1 || parsed.getHeight() <= 1) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The first test rejects NaN and infinity, because abs of those is not at most
                    // MAX_VALUE; the second rejects zero and negatives.
                    if (!(Math.abs(parsed.getDensity()) <= Float.MAX_VALUE) || !(parsed.getDensity() > 0.0F)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    final List<Integer> sides = Arrays.asList(insets.getLeft(), insets.getTop(), insets.getRight(),
                        insets.getBottom());
                    for (final Integer side : sides) {
                        if (side.intValue() < 0) {
                            throw new IllegalStateException("Check failed.");
                        }
                    }
                    // Long arithmetic avoids int overflow. Opposite insets must leave at least 2
                    // px; for a width of 1080, left plus right may be at most 1078.
                    if ((long) insets.getLeft() + insets.getRight() >= parsed.getWidth() - 1L) {
                        throw new IllegalStateException("Check failed.");
                    }
                    if ((long) insets.getTop() + insets.getBottom() >= parsed.getHeight() - 1L) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // When navigation is not ready, only the default insets value is accepted,
                    // matching the check on stored profiles.
                    if (!navigationReady && !Objects.equals(insets, new WorkspaceNavigationInsets(0, 0, 0, 0, 15, null))) {
                        throw new IllegalStateException("Check failed.");
                    }
                    return parsed;
                } catch (Throwable e) {
                    return null;
                }
            }
        }
    }
}
