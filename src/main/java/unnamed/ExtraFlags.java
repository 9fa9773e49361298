package unnamed;

import android.content.Context;
import android.os.Looper;

import io.github.caldalin.nextep.config.WorkspaceConfigStore;
import io.github.caldalin.nextep.config.WorkspaceTopConfig;
import io.github.caldalin.nextep.systemui.SystemUiRuntime;
import io.github.caldalin.nextep.workspace.SidebarSide;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The SystemUI runtime's state that its hooks read: whether the workspace runs here, its geometry (and the last one
 * seen, for the moments the published one is missing), the app's settings, the licence, and what the overlay puts
 * over the root (rootOverride).
 */
public final class ExtraFlags {
    public static final ExtraFlags INSTANCE = new ExtraFlags();

    public volatile Context context;
    public volatile boolean enabled;
    public volatile WorkspaceGeometry lastGeometry;
    public volatile WorkspaceTopConfig config;
    public volatile LicenseManager2 license;
    public volatile Object rootOverride;
    public volatile long transitionRequestedAt;

    public final void attach(Context context, LicenseManager2 license) {
        this.context = context;
        this.license = license;
    }

    public static WorkspaceGeometry workspaceGeometry() {
        return INSTANCE.isEnabled() ? INSTANCE.currentGeometry() : null;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final boolean isDisabled() {
        return !enabled;
    }

    /** Follows the published flag; the published geometry, read as it is now, is kept as the fallback. */
    public final void setEnabled(boolean active) {
        enabled = active;
        WorkspaceGeometry published = WorkspaceDesktopBridge.INSTANCE.loadGeometry(context);
        if (published != null) {
            lastGeometry = published;
        }
    }

    public final WorkspaceGeometry currentGeometry() {
        WorkspaceGeometry published = WorkspaceDesktopBridge.INSTANCE.getGeometry();
        return published != null ? published : fallbackGeometry();
    }

    public final WorkspaceGeometry fallbackGeometry() {
        return lastGeometry;
    }

    public final Object getRootOverride() {
        return rootOverride;
    }

    public final void setRootOverride(Object override) {
        rootOverride = override;
    }

    /** A transition for the keyguard going away was requested (flag 0x100). */
    public final void onTransitionRequested() {
        transitionRequestedAt = System.currentTimeMillis();
    }

    /**
     * Reads the app's settings again (off the main thread: the query may wait for the app's answer) and hands on those
     * that system_server and SystemUI's own parts read.
     */
    public final void refreshConfig() {
        Context current = context;
        if (current == null) return;
        try {
            config = Looper.myLooper() == Looper.getMainLooper()
                    ? WorkspaceConfigStore.INSTANCE.loadVerifiedSnapshot(current)
                    : WorkspaceConfigStore.INSTANCE.getWorkspaceConfig(current);
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Workspace settings unreadable", e);
        }
        WorkspaceTopConfig read = config;
        if (read == null) return;
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        List gestures = read.getTriggerGestures();
        bridge.publishCornerGestures(current, gestures.contains("bottom_left"), gestures.contains("bottom_right"));
        bridge.publishAppAnimationsOff(current, read.getAppAnimationsOff());
        bridge.publishKeyboardFollowsMain(current, read.getKeyboardFollowsMainPane());
        LocaleHelper.INSTANCE.setOverrideLanguage(read.getLanguageTag());
    }

    public final List getEnabledGestures() {
        WorkspaceTopConfig current = config;
        List gestures = current != null ? current.getTriggerGestures() : null;
        return gestures != null ? gestures : Collections.emptyList();
    }

    public final boolean areGesturesEnabled() {
        return !getEnabledGestures().isEmpty();
    }

    public final Boolean isGestureBlocked(String packageName) {
        WorkspaceTopConfig current = config;
        Set blocked = current != null ? current.getGestureBlockedPackages() : null;
        return packageName != null && blocked != null && blocked.contains(packageName);
    }

    public final boolean isDiagnosticsEnabled() {
        WorkspaceTopConfig current = config;
        return current != null && current.getTouchDiagnostics();
    }

    public final boolean shouldAutoMinimizeMainOnTopAppSwitch() {
        WorkspaceTopConfig current = config;
        return current != null && current.getAutoMinimizeMainOnTopAppSwitch();
    }

    /** A licensed feature is applied only while the licence or the trial allows it. */
    public final boolean isFeatureAllowed(DisplayFeature feature) {
        LicenseManager2 manager = license;
        return manager != null && manager.isFeatureUnlocked(feature);
    }

    /** The bottom-corner gesture turns the workspace on, with the sidebar on the side it came from, or off. */
    public final void toggleWorkspace(SidebarSide side) {
        Context current = context;
        if (current == null) return;
        boolean active = !WorkspaceDesktopBridge.INSTANCE.isActiveSafely(current);
        Logger.instance.info("workspace", "Corner gesture toggles active=" + active + " side=" + side);
        SystemUiRuntime.workbench.publishActive(active, side);
        setEnabled(active);
    }
}
