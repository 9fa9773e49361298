package unnamed;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts apps into the panes: each pane is the virtual display {@code NeXtep-slot-N}; slotPackages holds the package
 * shown in each slot (null for an empty one). A scene's first app goes to the main window, the others get the slots
 * that SlotAssigner picks (an app already in a slot keeps it, then empty slots first).
 */
public final class SlotTaskCoordinator {
    public static final String SLOT_PREFIX = "NeXtep-slot-";
    public static final int MAIN = -1;

    public final Context context;
    public final List<String> slotPackages;

    public SlotTaskCoordinator(Context context, int slotCount) {
        this.context = context;
        this.slotPackages = new ArrayList<>(Collections.nCopies(Math.max(slotCount, 0), (String) null));
    }

    /** The window each package of the scene goes to: MAIN for the first, a slot index for each other. */
    public final synchronized List<Integer> planScene(List<String> packages) {
        List<Integer> plan = new ArrayList<>();
        plan.add(MAIN);
        plan.addAll(SlotAssigner.INSTANCE.assignSlots(packages, slotPackages, null, Collections.emptySet()));
        return plan;
    }

    /**
     * Opens a scene, licence permitting: every package is started on its planned display. Returns false when the
     * licence refuses scenes or a package could not be placed.
     */
    public final boolean applyScene(List<String> packages) {
        if (!ExtraFlags.INSTANCE.isFeatureAllowed(DisplayFeature.SCENES)) {
            Logger.instance.info("workspace", "Scene refused: not unlocked and no trial");
            return false;
        }
        List<Integer> plan;
        try {
            plan = planScene(packages);
        } catch (RuntimeException e) {
            Logger.instance.warn("workspace", "Scene does not fit the slots", e);
            return false;
        }
        boolean all = true;
        for (int i = 0; i < packages.size(); i++) {
            all &= openPackage(packages.get(i), plan.get(i));
        }
        return all;
    }

    /** Starts the package's launcher activity in the slot (or in the main window) and records it there. */
    public final boolean openPackage(String packageName, int slot) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Logger.instance.warn("workspace", "No launcher activity package=" + packageName, null);
            return false;
        }
        return open(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), slot, packageName);
    }

    public final boolean open(Intent intent, int slot, String packageName) {
        int displayId = slot == MAIN ? Display.DEFAULT_DISPLAY : slotDisplayId(slot);
        if (displayId < 0) {
            Logger.instance.warn("workspace", "Slot display missing slot=" + slot, null);
            return false;
        }
        if (slot == MAIN) {
            // The main window's task is fitted into the main pane when its leash appears.
            TaskSurfaceController.bindTaskSurface$default(TaskSurfaceController.instance, packageName,
                    ExtraFlags.INSTANCE.currentGeometry(), null, 4, null);
        }
        try {
            context.startActivity(intent, ActivityOptions.makeBasic().setLaunchDisplayId(displayId).toBundle());
        } catch (Throwable e) {
            Logger.instance.warn("workspace", "Start failed slot=" + slot, e);
            return false;
        }
        if (slot != MAIN) {
            synchronized (this) {
                slotPackages.set(slot, packageName);
            }
        }
        return true;
    }

    /** The id of the display NeXtep-slot-N, or -1 when it does not exist. */
    public final int slotDisplayId(int slot) {
        DisplayManager displays = context.getSystemService(DisplayManager.class);
        if (displays == null) return -1;
        for (Display display : displays.getDisplays()) {
            if ((SLOT_PREFIX + slot).equals(display.getName())) {
                return display.getDisplayId();
            }
        }
        return -1;
    }
}
