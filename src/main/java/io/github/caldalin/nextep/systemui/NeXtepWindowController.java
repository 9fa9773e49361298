package io.github.caldalin.nextep.systemui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.github.caldalin.nextep.config.WorkspaceTopConfig;
import io.github.caldalin.nextep.workspace.SidebarSide;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

import unnamed.AppInfo;
import unnamed.AppLabels;
import unnamed.DisplaySlotState;
import unnamed.ExtraFlags;
import unnamed.InputInjector;
import unnamed.Logger;
import unnamed.OverlayWindowHelper;
import unnamed.RecentTaskSource;
import unnamed.RotatedPanelLayout;
import unnamed.SlotTaskCoordinator;
import unnamed.SlotTaskDrag;
import unnamed.TaskSurfaceController;
import unnamed.VirtualDisplaySlot;
import unnamed.WorkspaceDesktopBridge;
import unnamed.WorkspaceGeometry;
import unnamed.WorkspaceLayoutProfile;
import unnamed.WorkspaceViewportManager;

/**
 * The workbench overlay in SystemUI: a window of type 2002 titled "NeXtepWorkbench" (the IME layering in
 * system_server keeps the keyboard above it) on the sidebar side of the screen. It holds the dock (one cell per slot,
 * showing the slot's app), the wide display's pull handle, the quick panel with the tools of the settings and the
 * tools' user chooser. It opens when the workspace turns on and closes when it turns off; while open, the edge-back
 * monitor turns swipes in the published back region into a back on the wide (or rotated main) display.
 * Slots are dragged onto each other (WorkspaceInternalDragController) and swap their apps behind the swap overlay.
 */
public final class NeXtepWindowController {
    public static final String TITLE = "NeXtepWorkbench";

    public final Context context;
    public final SlotTaskCoordinator coordinator;
    public final WindowManager windowManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SwapOverlay swapOverlay;
    public final PaneState paneState;
    public final EdgeBackMonitor edgeBack;
    public final WorkbenchToolsController tools;
    public final WorkspaceInternalDragController drag;
    public final CachedFit layoutFit;
    public final Function1<Boolean, Unit> iconPeek;
    public WorkbenchAppearance appearance = WorkbenchAppearance.DARK;
    public FrameLayout root;
    /** Holds the workbench's column, turned by the geometry's rotation angle (upright in portrait). */
    public RotatedPanelLayout rotatedPanel;
    public LinearLayout dock;
    public View pullHandle;
    public QuickPanel quickPanel;
    public final List<View> slotViews = new ArrayList<>();
    /** Each slot's display ("NeXtep-slot-N"), made once its host has a surface in this window. */
    public final List<VirtualDisplaySlot> slotDisplays = new ArrayList<>();
    public WorkspaceViewportManager viewport;
    public Integer highlighted;
    public boolean peeking;
    public WidePinPolicy.PullDragTravel pull;
    public boolean draggedDown;
    /** The app openTopApp started in the main window: the icon flight settles when its task is there. */
    public String arriving;

    public NeXtepWindowController(Context context, SlotTaskCoordinator coordinator) {
        this.context = context;
        this.coordinator = coordinator;
        this.windowManager = context.getSystemService(WindowManager.class);
        this.swapOverlay = new SwapOverlay(context, () -> null, () -> appearance);
        this.paneState = new PaneState(context, () -> OverlayWindowHelper.INSTANCE.windowType());
        this.edgeBack = new EdgeBackMonitor(context, this::backRegion, this::sendBack);
        this.tools = new WorkbenchToolsController(context, this);
        this.drag = new WorkspaceInternalDragController(this::targetAt, new SlotHeldFunction(this),
                new HighlightInternalDragTargetFunction(this), new AnimateDragSwapFunction(this));
        this.layoutFit = new CachedFit(() -> {
            refreshLayoutNow();
            return Unit.INSTANCE;
        });
        this.iconPeek = new IconPeekFunction(this);
        this.viewport = new WorkspaceViewportManager(context, () -> {
            followProfile();
            if (ExtraFlags.INSTANCE.isEnabled()) followGeometry(publishActive(true, null));
            return null;
        });
    }

    /**
     * Turns the workspace on with the viewport's geometry for the sidebar's side (null: the published side), or off.
     * When the side changes while a main task is shown, system_server re-places that task's surfaces. Returns the
     * geometry published (null: off).
     */
    public final WorkspaceGeometry publishActive(boolean active, SidebarSide side) {
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        SidebarSide published = bridge.readSidebarSide(context);
        SidebarSide target = side != null ? side : published;
        WorkspaceGeometry geometry = active
                ? viewport.getProfileForSide(target, viewport.lockedLandscape, false) : null;
        bridge.publishActive(context, active, geometry);
        AppInfo.ResolvedTask main = active && target != published ? coordinator.mainTask() : null;
        if (main != null) bridge.publishMainChildResync(context, main.getTaskId(), "sidebar_side");
        return geometry;
    }

    /**
     * A new profile while the workspace runs: the window takes its sidebar's place, the column its turn and the main
     * task its fit.
     */
    public final void followGeometry(WorkspaceGeometry geometry) {
        if (root != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            fitWindow(params, geometry);
            rotatedPanel.setPanelRotationDegrees(geometry != null ? geometry.getRotationAngle() : 0f);
            windowManager.updateViewLayout(root, params);
        }
        SystemUiRuntime.presentForeground(geometry);
    }

    /**
     * In portrait the window is a column as wide as the geometry's sidebar (a quarter of the screen without one), on
     * its side; in landscape the sidebar is a band across the screen, and the window is that band.
     */
    public final void fitWindow(WindowManager.LayoutParams params, WorkspaceGeometry geometry) {
        int depth = geometry != null && geometry.getSidebarWidth() > 0 ? geometry.getSidebarWidth()
                : screenWidth() / 4;
        boolean band = geometry != null && geometry.isLandscape();
        params.width = band ? -1 : depth;
        params.height = band ? depth : -1;
        params.y = band ? geometry.getSidebarEdgeGap() : 0;
        boolean left = geometry == null || band || geometry.getSidebarSide() == SidebarSide.LEFT;
        params.gravity = Gravity.TOP | (left ? Gravity.LEFT : Gravity.RIGHT);
    }

    /** The app's settings that the workbench's parts act on: the navigation buttons and the slots' background swipe. */
    public final void applySettings() {
        WorkspaceTopConfig config = ExtraFlags.INSTANCE.config;
        if (config == null) return;
        viewport.setNavButtonsEnabled(config.getNavigationButtonsEnabled());
        for (VirtualDisplaySlot display : slotDisplays) {
            display.getTextureHost().setBackgroundSwipeEnabled(config.getSlotBackgroundSwipeEnabled());
        }
    }

    /**
     * The viewport's profile (resolving it publishes it): the slots take its slot count, and the dock and the slot
     * displays follow it.
     */
    public final void followProfile() {
        WorkspaceLayoutProfile profile = viewport.resolveProfile(false);
        if (coordinator.resize(profile.getSlotCount())) {
            rebuildDock();
        } else {
            for (VirtualDisplaySlot display : slotDisplays) display.setLayout(profile);
        }
    }

    public final boolean isShown() {
        return root != null;
    }

    /** Follows the workspace: open while it runs, closed otherwise. */
    public final void setActive(boolean active) {
        if (active) {
            show();
        } else {
            hide();
        }
    }

    public final void show() {
        if (root != null) return;
        followProfile();
        FrameLayout content = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackground(appearance.background(0f, 0));
        int pad = dp(8);
        column.setPadding(pad, pad, pad, pad);
        View handle = new View(context);
        handle.setBackground(appearance.background(dp(3), 0));
        handle.setOnTouchListener(this::onPullTouch);
        handle.setVisibility(WorkspaceDesktopBridge.INSTANCE.hasWideDisplay(context) ? View.VISIBLE : View.GONE);
        column.addView(handle, new LinearLayout.LayoutParams(-1, dp(24)));
        LinearLayout slots = new LinearLayout(context);
        slots.setOrientation(LinearLayout.VERTICAL);
        column.addView(slots, new LinearLayout.LayoutParams(-1, 0, 1f));
        QuickPanel panel = new QuickPanel(context, tools);
        panel.setAppearance(appearance);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(-1, dp(160));
        panelParams.topMargin = pad;
        column.addView(panel, panelParams);
        column.addView(tools.chooser, new LinearLayout.LayoutParams(-1, -2));
        WorkspaceGeometry geometry = geometry();
        RotatedPanelLayout turned = new RotatedPanelLayout(context, column);
        turned.setPanelRotationDegrees(geometry != null ? geometry.getRotationAngle() : 0f);
        content.addView(turned, new FrameLayout.LayoutParams(-1, -1));
        content.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE
                    && new TouchOutsideShadeFunction(this).invoke(event.getRawX() / screenWidth(),
                            event.getRawY() / screenHeight())) {
                tools.chooser.setVisibility(View.GONE);
            }
            return false;
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, -1,
                OverlayWindowHelper.INSTANCE.windowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        fitWindow(params, geometry);
        params.setTitle(TITLE);
        OverlayWindowHelper.INSTANCE.applyDefaults(params);
        try {
            windowManager.addView(content, params);
        } catch (Throwable e) {
            Logger.instance.warn("workbench", "Workbench window unavailable", e);
            column.removeView(tools.chooser);
            return;
        }
        root = content;
        rotatedPanel = turned;
        dock = slots;
        pullHandle = handle;
        quickPanel = panel;
        rebuildDock();
        edgeBack.install();
        Logger.instance.info("workbench", "Workbench shown slots=" + slotViews.size());
    }

    public final void hide() {
        FrameLayout content = root;
        if (content == null) return;
        root = null;
        rotatedPanel = null;
        dock = null;
        quickPanel = null;
        pullHandle = null;
        slotViews.clear();
        for (VirtualDisplaySlot display : slotDisplays) display.release("workspace hidden");
        slotDisplays.clear();
        drag.cancel();
        edgeBack.remove();
        swapOverlay.removeOverlay();
        paneState.removeOverlay();
        new RotatedFromPaneFunction(this).invoke();
        ((LinearLayout) tools.chooser.getParent()).removeView(tools.chooser);
        try {
            windowManager.removeViewImmediate(content);
        } catch (Throwable e) {
            Logger.instance.warn("workbench", "Workbench window not removed", e);
        }
        Logger.instance.info("workbench", "Workbench hidden");
    }

    /**
     * One cell per slot, tagged with its index, over its slot display's host in the cell's place; the layout is
     * fitted once every cell has drawn.
     */
    public final void rebuildDock() {
        LinearLayout slots = dock;
        if (slots == null) return;
        for (VirtualDisplaySlot display : slotDisplays) display.release("slots changed");
        slotDisplays.clear();
        slots.removeAllViews();
        slotViews.clear();
        DockSlotClickedFunction clicked = new DockSlotClickedFunction(this);
        TouchFunction touch = new TouchFunction(drag);
        Ref.BooleanRef finished = new Ref.BooleanRef();
        Ref.IntRef counter = new Ref.IntRef();
        int count = coordinator.slotPackages.size();
        for (int i = 0; i < count; i++) {
            ImageView cell = new ImageView(context);
            cell.setTag(i);
            cell.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cell.setClickable(true);
            final int slot = i;
            cell.setOnClickListener(v -> clicked.invoke(slot));
            cell.setOnTouchListener(touch::invoke);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1f);
            params.bottomMargin = dp(6);
            VirtualDisplaySlot display = new VirtualDisplaySlot(context, i);
            FrameLayout place = new FrameLayout(context);
            place.addView(display.getTextureHost(), new FrameLayout.LayoutParams(-1, -1));
            place.addView(cell, new FrameLayout.LayoutParams(-1, -1));
            slots.addView(place, params);
            slotViews.add(cell);
            slotDisplays.add(display);
            try {
                display.setLayout(viewport.resolveProfile(false));
                display.activate();
            } catch (Throwable e) {
                Logger.instance.warn("workbench", "Slot display unavailable slot=" + i, e);
            }
        }
        for (View cell : slotViews) {
            Ref.ObjectRef<ViewTreeObserver.OnDrawListener> holder = new Ref.ObjectRef<>();
            PreDrawListener listener = new PreDrawListener(finished, cell, this, counter, slotViews, holder);
            holder.element = listener;
            cell.getViewTreeObserver().addOnDrawListener(listener);
        }
        applySettings();
        refreshLayoutNow();
    }

    /** Shows each slot's app icon (an empty badge for an empty slot), the highlight and the peek state. */
    public final void refreshLayoutNow() {
        if (dock == null) return;
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < slotViews.size(); i++) {
            ImageView cell = (ImageView) slotViews.get(i);
            String packageName = i < coordinator.slotPackages.size() ? coordinator.slotPackages.get(i) : null;
            Drawable icon = null;
            if (packageName != null) {
                try {
                    icon = context.getPackageManager().getApplicationIcon(packageName);
                } catch (Throwable e) {
                    icon = null;
                }
            }
            boolean highlight = highlighted != null && highlighted == i;
            cell.setImageDrawable(icon != null ? icon : appearance.emptyBadge(density, highlight));
            cell.setBackground(appearance.background(dp(12), highlight ? dp(2) : 0));
            cell.setContentDescription(packageName != null ? AppLabels.labelFor(context, packageName) : null);
            cell.setAlpha(peeking ? 0.5f : 1f);
        }
    }

    /** The published geometry, or the last one seen. */
    public final WorkspaceGeometry geometry() {
        return ExtraFlags.INSTANCE.currentGeometry();
    }

    /**
     * A tap on a slot brings its app to the main window: on a slot display, the slot's task changes places with the
     * main task (an empty one takes the main task); otherwise the slot's app starts in the main window.
     */
    public final void onDockSlotClicked(int slot) {
        DisplaySlotState state = slot < coordinator.slotStates.size() ? coordinator.slotStates.get(slot) : null;
        if (state instanceof DisplaySlotState.Occupied || state instanceof DisplaySlotState.Ready) {
            coordinator.swapWithMain(slot);
            refreshLayoutNow();
            return;
        }
        String packageName = slot < coordinator.slotPackages.size() ? coordinator.slotPackages.get(slot) : null;
        if (packageName == null) return;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) openTopApp(launch);
    }

    /** Opens an app in the main window; the icon flies from the workbench into the main pane meanwhile. */
    public final void openTopApp(Intent intent) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        arriving = packageName;
        Rect main = mainBounds();
        if (root != null) {
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            Rect start = new Rect(location[0], location[1], location[0] + root.getWidth(), location[1] + root.getHeight());
            paneState.startFlight(appearance.emptyBadge(context.getResources().getDisplayMetrics().density, false),
                    appearance.getCard(), start, main, MotionSpec.standard());
        }
        boolean opened = coordinator.open(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), SlotTaskCoordinator.MAIN,
                packageName);
        if (!opened) {
            paneState.hideOverlay();
            return;
        }
        // The bounds the presenter fits the task to; the check runs every 16 ms until the flight's own 1500 ms end.
        WorkspaceGeometry geometry = geometry();
        RecentTaskSource presenter = SystemUiRuntime.presenter;
        int[] bounds = geometry != null && presenter != null
                ? boundsOf(TaskSurfaceController.fitTransform(presenter.applyImmersive(geometry),
                        geometry.getScreenWidth(), geometry.getScreenHeight()))
                : new int[] {main.left, main.top, main.right, main.bottom};
        whenMainArrived(bounds, 2, () -> () -> {
            paneState.hideOverlay();
            return Unit.INSTANCE;
        }, 1500 / 16);
    }

    /** Settles once the main task's bounds reach bounds[index]; a later check is tried mode more times. */
    public final void whenMainArrived(int[] bounds, int index, Function0<Function0<Unit>> onSettled, int mode) {
        new SettleFunction(bounds, index, this, onSettled, mode).invoke(mainTaskBounds());
    }

    /**
     * The bounds of the opened app's task presented in the main pane, as its fitted leash shows it; null while another
     * task or none is presented there.
     */
    public final int[] mainTaskBounds() {
        RecentTaskSource presenter = SystemUiRuntime.presenter;
        Integer taskId = presenter != null ? presenter.getPresentedTaskId() : null;
        TaskSurfaceController.OwnedTask task = taskId != null ? TaskSurfaceController.instance.owned.get(taskId) : null;
        if (task == null || arriving == null || !arriving.equals(TaskSurfaceController.instance.appeared.get(taskId))) {
            return null;
        }
        return boundsOf(task.transform);
    }

    /** The screen bounds a leash transform shows its surface in, rounded to pixels. */
    public static int[] boundsOf(TaskSurfaceController.LeashTransform fit) {
        return new int[] {Math.round(fit.x), Math.round(fit.y), Math.round(fit.x + fit.crop.width() * fit.scale),
                Math.round(fit.y + fit.crop.height() * fit.scale)};
    }

    /** The main pane: the screen beside the sidebar (in landscape, on the other side of its band). */
    public final Rect mainBounds() {
        WorkspaceGeometry geometry = geometry();
        int width = screenWidth();
        int height = screenHeight();
        if (geometry == null) return new Rect(0, 0, width, height);
        int sidebar = geometry.getSidebarWidth();
        if (geometry.isLandscape()) {
            int gap = geometry.getSidebarEdgeGap();
            return geometry.isSidebarOnStart() ? new Rect(0, gap + sidebar, width, height) : new Rect(0, 0, width, gap);
        }
        return geometry.getSidebarSide() == SidebarSide.LEFT ? new Rect(sidebar, 0, width, height)
                : new Rect(0, 0, width - sidebar, height);
    }

    /** A held slot lifts its app: the other cells fade to show where it can go. */
    public final void onSlotHeld(WorkspaceInternalDragController.Payload payload) {
        iconPeek.invoke(true);
        Logger.instance.info("slot_drag", "Slot held slot=" + payload.drag.getSlotIndex());
    }

    public final void highlightInternalDragTarget(WorkspaceInternalDragController.Target target) {
        highlighted = target != null ? target.slotIndex : null;
        if (target == null) {
            iconPeek.invoke(false);
        }
        layoutFit.markPending();
        layoutFit.flush();
    }

    public final void onIconPeek(boolean peek) {
        peeking = peek;
        refreshLayoutNow();
    }

    /** The slot (or, outside the workbench, the main pane) under a screen point. */
    public final WorkspaceInternalDragController.Target targetAt(float rawX, float rawY) {
        for (int i = 0; i < slotViews.size(); i++) {
            RectF bounds = screenBounds(slotViews.get(i));
            if (bounds.contains(rawX, rawY)) return new WorkspaceInternalDragController.Target(i, bounds);
        }
        Rect main = mainBounds();
        return main.contains((int) rawX, (int) rawY) ? new WorkspaceInternalDragController.Target(null, new RectF(main))
                : null;
    }

    /**
     * A dragged slot dropped on another slot: the two apps change slots, shown by the swap overlay moving the
     * dragged cell onto the target. A drop on the main pane brings the app to the main window.
     */
    public final void animateDragSwap(SlotTaskDrag slot, Integer target, Function1<Object, Unit> onComplete) {
        int from = slot.getSlotIndex();
        if (target == null) {
            onDockSlotClicked(from);
            onComplete.invoke(Unit.INSTANCE);
            return;
        }
        View source = from < slotViews.size() ? slotViews.get(from) : null;
        View destination = target < slotViews.size() ? slotViews.get(target) : null;
        if (source != null && destination != null && source.getWidth() > 0 && source.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            source.draw(new Canvas(bitmap));
            swapOverlay.showSwap(bitmap, screenBounds(source), screenBounds(destination), dp(12), false, () -> {
                return Unit.INSTANCE;
            });
        }
        swapSlots(from, target);
        onComplete.invoke(Unit.INSTANCE);
    }

    /** The apps of two slots change places: their tasks move onto each other's displays. */
    public final boolean swapSlots(int first, int second) {
        boolean moved = coordinator.swapSlots(first, second);
        Logger.instance.info("slot_drag", "Swapped slots " + first + "<->" + second + " moved=" + moved);
        refreshLayoutNow();
        return moved;
    }

    /** Where a view shows on screen, turned with the panel. */
    public final RectF screenBounds(View view) {
        Matrix matrix = new Matrix();
        view.transformMatrixToGlobal(matrix);
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Whether a touch (as a fraction of the screen) fell outside the workbench. */
    public final boolean touchOutsideShade(float nx, float ny) {
        FrameLayout content = root;
        if (content == null) return true;
        RectF bounds = screenBounds(content);
        return !bounds.contains(nx * screenWidth(), ny * screenHeight());
    }

    /** The main window, shown rotated on its own display, comes back to the default display. */
    public final void bringRotatedFromPane() {
        new MoveFunction(coordinator, this).invoke(() -> {
            refreshLayoutNow();
            return Unit.INSTANCE;
        });
    }

    public final boolean onPullTouch(View view, MotionEvent event) {
        float range = Math.max(1f, screenHeight() / 4f);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                WidePinPolicy.PullDragTravel travel = new WidePinPolicy.PullDragTravel(event.getRawX(),
                        event.getRawY(), event.getRawX(), event.getRawY(), range);
                Function3<WidePinPolicy.PullDragTravel, Float, Float, Boolean> started =
                        new WidePullPreviewStartedFunction(this);
                return started.invoke(travel, event.getRawX(), event.getRawY());
            }
            case MotionEvent.ACTION_MOVE:
                if (pull != null) new WidePullPreviewMovedFunction(this).invoke(pull.moveTo(event.getRawX(), event.getRawY()));
                return pull != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                WidePinPolicy.PullDragTravel travel = pull;
                if (travel == null) return false;
                travel = travel.moveTo(event.getRawX(), event.getRawY());
                boolean commit = event.getActionMasked() == MotionEvent.ACTION_UP && WidePinPolicy.shouldPin(travel);
                new WidePullPreviewEndedFunction(this).invoke(commit);
                ComponentName wide = wideComponent();
                Function2<Integer, ComponentName, Boolean> pin = new WidePinPageLeftFunction(this);
                if (new WideDraggedDownFunction(this).invoke() && wide != null) {
                    pin.invoke(0, wide);
                }
                return true;
            }
            default:
                return pull != null;
        }
    }

    /** A pull on the handle starts only while the wide display is there. */
    public final boolean widePullPreviewStarted(WidePinPolicy.PullDragTravel travel, float x, float y) {
        draggedDown = false;
        if (!WorkspaceDesktopBridge.INSTANCE.hasWideDisplay(context) || pullHandle == null) return false;
        pull = travel;
        return true;
    }

    /** The handle follows the finger down. */
    public final void widePullPreviewMoved(WidePinPolicy.PullDragTravel travel) {
        pull = travel;
        View handle = pullHandle;
        if (handle != null) handle.setTranslationY(travel.getDy());
    }

    public final void widePullPreviewEnded(boolean pinned) {
        pull = null;
        draggedDown = pinned;
        View handle = pullHandle;
        if (handle != null) handle.animate().translationY(0f).setDuration(200L).start();
    }

    public final boolean wideDraggedDown() {
        return draggedDown;
    }

    /** The wide display's app is pinned into a slot (page 0 is the first slot). */
    public final boolean widePinPageLeft(int toPage, ComponentName component) {
        draggedDown = false;
        if (toPage < 0 || toPage >= coordinator.slotPackages.size()) return false;
        boolean opened = coordinator.open(new Intent(Intent.ACTION_MAIN).setComponent(component)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), toPage, component.getPackageName());
        refreshLayoutNow();
        return opened;
    }

    /** The top activity of the wide display, or null. */
    public final ComponentName wideComponent() {
        int wideDisplay = Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_wide_display_v1", -1);
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (wideDisplay < 0 || activityManager == null) return null;
        try {
            for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(16)) {
                if (task.displayId == wideDisplay && task.topActivity != null) return task.topActivity;
            }
        } catch (Throwable e) {
            Logger.instance.warn("workbench", "Wide display tasks unreadable", e);
        }
        return null;
    }

    /** The published back region of the wide display, else that of the rotated main display. */
    public final GestureTracker.Region backRegion() {
        if (WorkspaceDesktopBridge.INSTANCE.hasWideDisplay(context)) {
            return GestureTracker.Region.parse(Settings.Global.getString(context.getContentResolver(),
                    "nextep_workspace_wide_back_region_v1"));
        }
        if (WorkspaceDesktopBridge.INSTANCE.hasRotatedMainDisplay(context)) {
            return GestureTracker.Region.parse(Settings.Global.getString(context.getContentResolver(),
                    "nextep_workspace_rotated_back_region_v1"));
        }
        return null;
    }

    /** A back key (down and up) to the display the back region belongs to. */
    public final Boolean sendBack() {
        int displayId = backDisplay();
        if (displayId < 0) return false;
        try {
            return new InputInjector(context).injectKeyDownAndUp(displayId);
        } catch (Throwable e) {
            Logger.instance.warn("wide_back", "Back not injected", e);
            return false;
        }
    }

    public final int screenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public final int screenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public final int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /** The display the back region belongs to: the wide display, else the rotated main display (-1: none). */
    public final int backDisplay() {
        int wide = Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_wide_display_v1", -1);
        if (wide >= 0) return wide;
        return Settings.Global.getInt(context.getContentResolver(), "nextep_workspace_rotated_main_display_v1", -1);
    }

    /** The static steps of the controller's local functions. */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The main task's bounds as they are now (null: unknown) against the bounds it is going to: when the edge at
         * index has arrived, the settle action runs (and its cleanup right after); otherwise the check is tried again
         * a frame later while mode (the number of retries left) allows.
         */
        public static void whenMainArrivedSettle(int[] bounds, int index, NeXtepWindowController controller,
                Function0<Function0<Unit>> onSettled, int mode, int[] values) {
            if (values != null && index >= 0 && index < bounds.length && index < values.length
                    && values[index] == bounds[index]) {
                onSettled.invoke().invoke();
                controller.layoutFit.markPending();
                controller.layoutFit.flush();
                return;
            }
            if (mode > 0) {
                controller.handler.postDelayed(() -> controller.whenMainArrived(bounds, index, onSettled, mode - 1), 16L);
            }
        }

        /**
         * Ends the rotated main display: it is no longer published, so the main app is laid out on the default
         * display again; then the callback runs.
         */
        public static void bringRotatedFromPaneMove(SlotTaskCoordinator coordinator, NeXtepWindowController controller,
                Function0<Unit> callback) {
            if (WorkspaceDesktopBridge.INSTANCE.hasRotatedMainDisplay(controller.context)) {
                WorkspaceDesktopBridge.INSTANCE.publishRotatedMainDisplay(controller.context, null);
                Logger.instance.info("workbench", "Rotated main brought back slots=" + coordinator.slotPackages.size());
            }
            callback.invoke();
        }
    }
}
