package io.github.caldalin.nextep.systemui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.Application;
import android.app.IActivityTaskManager;
import android.app.ITaskStackListener;
import android.app.LocaleManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.input.IInputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.window.IWindowContainerToken;
import android.window.WindowContainerToken;

import io.github.caldalin.nextep.config.ActivityHost;
import io.github.caldalin.nextep.trigger.LicenseActions;
import io.github.caldalin.nextep.workspace.SidebarSide;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppInfo;
import unnamed.AppLabels;
import unnamed.BottomCornerGestureMonitor;
import unnamed.CornerDetector;
import unnamed.Counter;
import unnamed.DialogHolder;
import unnamed.DisplaySlotState;
import unnamed.ExtraFlags;
import unnamed.LocaleHelper;
import unnamed.SlotTaskCoordinator;
import unnamed.SwipeDirectionTracker;
import unnamed.SwipeTracker;
import unnamed.TaskSurfaceController;
import unnamed.VirtualDisplaySlot;
import unnamed.WorkspaceDesktopBridge;
import unnamed.WorkspaceGeometry;
import unnamed.WorkspaceResync;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchOverlayTest {
    /** The entry hands SystemUI's Application to the runtime. */
    public static Application startSystemUi() {
        return SystemUiRuntimeTest.startSystemUi();
    }

    /** Sends one of the app's requests as LicenseActions does. */
    public static void request(Context app, Intent intent) {
        SystemUiRuntimeTest.request(app, intent);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void overlayOpensWithTheWorkspaceWithASlotCellPerProfileSlotAndTheQuickPanelTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ActivityHost(app).putList(ActivityHost.QUICK_PANEL_ITEMS, Arrays.asList("tool:wechat_scan", "tool:compare"));
        Application started = startSystemUi();
        assertFalse(SystemUiRuntime.workbench.isShown());
        assertEquals(0, SystemUiRuntime.slots.slotPackages.size());
        request(started, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        assertTrue(workbench.isShown());
        // Nothing was published before: the workbench published the viewport's profile (4 slots), and the slots,
        // the dock's cells and the slot displays follow it; the app's query reads the count back.
        Object[] answer = SystemUiRuntimeTest.request(started, new Intent("io.github.sampledev.panes.action.QUERY_WORKSPACE"));
        assertEquals(4, ((android.os.Bundle) answer[1]).getInt(LicenseActions.EXTRA_SLOT_COUNT));
        assertEquals(4, SystemUiRuntime.slots.slotPackages.size());
        assertEquals(4, workbench.dock.getChildCount());
        assertEquals(4, workbench.slotDisplays.size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) workbench.root.getLayoutParams();
        assertEquals(2002, params.type);
        assertTrue(String.valueOf(params.getTitle()).contains("NeXtep"));
        // The panel reads the settings on its own thread.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && shown.size() != 2; i++) {
            Thread.sleep(50);
            idle(10);
            shown.clear();
            for (QuickPanel.AppSlot slot : workbench.quickPanel.slots) shown.add(slot.packageName());
        }
        assertEquals(Arrays.asList("tool:wechat_scan", "tool:compare"), shown);
        request(started, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", false));
        assertFalse(workbench.isShown());
        // The window manager refuses the window once; the next time the workspace turns on, it opens.
        RefusingWindowManager.refusals = 1;
        for (boolean active : new boolean[] {true, false, true}) {
            request(started, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                    .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", active));
        }
        assertEquals(0, RefusingWindowManager.refusals);
        assertTrue(workbench.isShown());
    }

    /** Refuses the next {@code refusals} windows, as a window manager does that will not take an overlay. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        static int refusals;

        @Override
        @Implementation
        public void addView(View view, ViewGroup.LayoutParams params) {
            if (refusals > 0) {
                refusals--;
                throw new WindowManager.BadTokenException("refused");
            }
            super.addView(view, params);
        }
    }

    static MotionEvent touch(int action, View view, long downTime) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, location[0] + view.getWidth() / 2f,
                location[1] + view.getHeight() / 2f, 0);
    }

    /**
     * The platform's task service as far as the runtime calls it: the tasks on their displays, the task stack listener
     * the runtime registers, and each task move (the call numbered failAt is refused).
     */
    @Implements(ActivityTaskManager.class)
    public static final class TaskService {
        public static final Map<Integer, ComponentName> components = new LinkedHashMap<>();
        public static final Map<Integer, Integer> displays = new LinkedHashMap<>();
        public static final List<String> moves = new ArrayList<>();
        public static int calls;
        public static int failAt;
        public static ITaskStackListener listener;

        /** No task runs, none was moved and no move is refused. */
        public static void reset() {
            components.clear();
            moves.clear();
            calls = 0;
            failAt = 0;
        }

        /** Task taskId of packageName runs and shows on displayId. */
        public static void task(int taskId, String packageName, int displayId) {
            components.put(taskId, new ComponentName(packageName, packageName + ".Main"));
            displays.put(taskId, displayId);
        }

        /** The task stack changed: the runtime's listener hears it and the slots follow their displays. */
        public static void changed() throws Exception {
            listener.onTaskStackChanged();
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Implementation
        protected static IActivityTaskManager getService() {
            return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                    new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "registerTaskStackListener":
                                listener = (ITaskStackListener) args[0];
                                return null;
                            case "getTasks":
                                List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
                                for (Map.Entry<Integer, ComponentName> task : components.entrySet()) {
                                    ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                                    info.taskId = task.getKey();
                                    info.displayId = displays.get(task.getKey());
                                    info.baseActivity = info.topActivity = task.getValue();
                                    info.isRunning = info.isVisible = true;
                                    info.configuration.windowConfiguration.setActivityType(1);
                                    info.configuration.windowConfiguration.setWindowingMode(1);
                                    info.token = new WindowContainerToken(new IWindowContainerToken.Stub() {
                                    });
                                    tasks.add(info);
                                }
                                return tasks;
                            case "moveRootTaskToDisplay":
                                if (++calls == failAt) throw new IllegalStateException("move refused");
                                moves.add(args[0] + ">" + args[1]);
                                displays.put((Integer) args[0], (Integer) args[1]);
                                return null;
                            case "getWindowOrganizerController":
                                // A window organizer transaction follows (none is applied here).
                                moves.add("organizer");
                                return null;
                            default:
                                // Starts are answered 0 (START_SUCCESS).
                                return method.getReturnType() == boolean.class ? false
                                        : method.getReturnType() == int.class ? 0 : null;
                        }
                    });
        }
    }

    @Test
    @Config(shadows = TaskService.class)
    public void draggingOneSlotOntoAnotherSwapsTheirTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        int[] slotDisplays = new int[2];
        for (int slot = 0; slot < 2; slot++) {
            slotDisplays[slot] = ShadowDisplayManager.addDisplay("w400dp-h600dp");
            shadowOf(displays.getDisplay(slotDisplays[slot])).setName("NeXtep-slot-" + slot);
        }
        TaskService.reset();
        TaskService.task(11, "com.example.a", slotDisplays[0]);
        TaskService.task(12, "com.example.b", slotDisplays[1]);
        request(startSystemUi(), new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        TaskService.changed();
        SlotTaskCoordinator slots = SystemUiRuntime.slots;
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), slots.slotPackages.subList(0, 2));
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        // The dock's cells show the apps the task change put in their slots.
        assertEquals(AppLabels.labelFor(app, "com.example.a"), workbench.slotViews.get(0).getContentDescription());
        idle(100);
        View from = workbench.slotViews.get(0);
        View to = workbench.slotViews.get(1);
        long down = SystemClock.uptimeMillis();
        from.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from, down));
        idle(1000);
        from.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to, down));
        assertEquals(Integer.valueOf(1), workbench.highlighted);
        from.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to, down));
        // Each task moved onto the other slot's display, keeping its id; nothing was started again.
        assertEquals(Arrays.asList("11>" + slotDisplays[1], "12>" + slotDisplays[0]), TaskService.moves);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("com.example.b", "com.example.a"), slots.slotPackages.subList(0, 2));
        assertEquals(12, ((DisplaySlotState.Occupied) slots.slotStates.get(0)).getTaskId());
        assertEquals(11, ((DisplaySlotState.Occupied) slots.slotStates.get(1)).getTaskId());

        // The second move of the next swap is refused: both tasks and both slots go back.
        List<Object> before = new ArrayList<>(slots.slotStates.subList(0, 2));
        TaskService.failAt = TaskService.calls + 2;
        workbench.swapSlots(0, 1);
        assertEquals(slotDisplays[0], (int) TaskService.displays.get(12));
        assertEquals(slotDisplays[1], (int) TaskService.displays.get(11));
        assertEquals(Arrays.asList("com.example.b", "com.example.a"), slots.slotPackages.subList(0, 2));
        assertEquals(before, new ArrayList<>(slots.slotStates.subList(0, 2)));
    }

    @Test
    @Config(shadows = TaskService.class)
    public void compareToolIsRefusedOnThisBuild() throws Exception {
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        TaskService.reset();
        for (int slot = 0; slot < 2; slot++) {
            int displayId = ShadowDisplayManager.addDisplay("w400dp-h600dp");
            shadowOf(displays.getDisplay(displayId)).setName("NeXtep-slot-" + slot);
            TaskService.task(11 + slot, "com.example." + (char) ('a' + slot), displayId);
        }
        request(startSystemUi(), new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        TaskService.changed();
        SlotTaskCoordinator slots = SystemUiRuntime.slots;
        List<Object> before = new ArrayList<>(slots.slotStates);
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), slots.slotPackages.subList(0, 2));
        // The quick panel's compare tool would swap the first two slots; this build has no key and no trial.
        SystemUiRuntime.workbench.tools.dispatch(WorkbenchIntents.INSTANCE.controllerFor("tool:compare"));
        assertEquals(Arrays.asList(), TaskService.moves);
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), slots.slotPackages.subList(0, 2));
        assertEquals(before, new ArrayList<>(slots.slotStates));
    }

    @Test
    @Config(shadows = TaskService.class)
    public void settingsChangedInTheAppReachTheirConsumers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaskService.reset();
        // An app is shown in the main window.
        TaskService.task(5, "com.example.m", Display.DEFAULT_DISPLAY);
        request(startSystemUi(), new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        for (int i = 0; i < 50 && ExtraFlags.INSTANCE.config == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        // As the app's settings are at first, an app opened in the main window minimizes the one shown there.
        assertTrue(SystemUiRuntime.slots.open(new Intent().setClassName("com.example.a", "com.example.a.Main")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), SlotTaskCoordinator.MAIN, "com.example.a"));
        assertEquals(Arrays.asList("organizer"), TaskService.moves);

        ActivityHost host = new ActivityHost(app);
        host.putList(ActivityHost.TRIGGER_GESTURE, Arrays.asList("bottom_left"));
        host.putBoolean(ActivityHost.APP_ANIMATIONS_OFF, false);
        host.putBoolean(ActivityHost.KEYBOARD_FOLLOWS_MAIN, true);
        host.putBoolean(ActivityHost.NAVIGATION_BUTTONS_ENABLED, true);
        host.putBoolean(ActivityHost.SLOT_BACKGROUND_SWIPE_ENABLED, false);
        host.putBoolean(ActivityHost.AUTO_MINIMIZE_MAIN_ON_TOP_APP_SWITCH, false);
        host.putBoolean(ActivityHost.EXIT_ON_LOCK, true);
        app.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("ja"));
        app.sendBroadcast(new Intent(SystemUiRuntime.ACTION_CONFIG_CHANGED));
        for (int i = 0; i < 50 && !workbench.viewport.navButtonsEnabled; i++) {
            Thread.sleep(50);
            idle(10);
        }
        // system_server's readers: the left corner only (1), app animations on, the keyboard with the main app.
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        assertEquals(1, bridge.getCornerGestures(app));
        assertFalse(bridge.areAppAnimationsOff(app));
        idle(10);
        assertTrue(bridge.isKeyboardFollowsMain(app));
        // SystemUI's own parts: the viewport, each slot's swipe, the language of SystemUI's texts.
        assertTrue(workbench.viewport.navButtonsEnabled);
        assertEquals(4, workbench.slotDisplays.size());
        for (VirtualDisplaySlot display : workbench.slotDisplays) {
            assertFalse(display.getTextureHost().swipeController.backgroundEnabled);
        }
        assertEquals("ja", LocaleHelper.INSTANCE.getOverrideLanguage());
        TaskService.moves.clear();
        assertTrue(SystemUiRuntime.slots.open(new Intent().setClassName("com.example.b", "com.example.b.Main")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), SlotTaskCoordinator.MAIN, "com.example.b"));
        assertEquals(Arrays.asList(), TaskService.moves);
        // The screen turns off: the workspace ends.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        assertFalse(bridge.isActiveSafely(app));
    }

    /** The platform's SurfaceView always has its Surface (invalid until created); Robolectric's holder has none. */
    @Implements(SurfaceView.class)
    public static final class SurfaceViewWithSurface extends ShadowSurfaceView {
        private final Surface surface = new Surface();
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                surface.release();
                return surface;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    @Config(shadows = {TaskService.class, SurfaceViewWithSurface.class}, qualifiers = "w360dp-h640dp-xxhdpi")
    public void appOnScreenBeforeTheWorkspaceTurnsOnIsFittedIntoTheMainPane() throws Exception {
        TaskService.reset();
        TaskService.task(70, "com.example.a", Display.DEFAULT_DISPLAY);
        Application app = startSystemUi();
        // The shell handed the app's task over before the workspace turned on.
        SystemUiRuntimeTest.handOver(SystemUiRuntimeTest.hookShell(), 70, "com.example.a");
        request(app, new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        assertEquals(Integer.valueOf(70), SystemUiRuntime.presenter.getPresentedTaskId());
        Rect fitted = assertSidebarBesideTask(workbench, WorkspaceDesktopBridge.INSTANCE.loadGeometry(app), 70);
        assertTrue(fitted.width() > workbench.mainBounds().width() / 2);
        // The screen turns: the sidebar is a band across it; the window takes the band, the column turns and the task
        // takes the new fit, with no task-stack change.
        RuntimeEnvironment.setQualifiers("+land");
        idle(10);
        WorkspaceGeometry turned = WorkspaceDesktopBridge.INSTANCE.loadGeometry(app);
        assertTrue(Arrays.equals(NeXtepWindowController.boundsOf(TaskSurfaceController.fitTransform(turned,
                turned.getScreenWidth(), turned.getScreenHeight())),
                NeXtepWindowController.boundsOf(TaskSurfaceController.instance.owned.get(70).transform)));
        assertSidebarBesideTask(workbench, turned, 70);
        // The workspace ends: the task is given back whole.
        Intent set = new Intent("io.github.sampledev.panes.action.SET_WORKSPACE");
        request(app, set.putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", false));
        assertEquals(null, SystemUiRuntime.presenter.getPresentedTaskId());
        assertFalse(TaskSurfaceController.instance.isTaskOwned(70));
        // Turned on in landscape with the sidebar on the left, it opens as the band at the bottom; back in portrait it
        // is the upright column again.
        Settings.Global.putString(app.getContentResolver(), "nextep_workspace_sidebar_side_v1", "LEFT");
        request(app, set.putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        WorkspaceGeometry left = WorkspaceDesktopBridge.INSTANCE.loadGeometry(app);
        assertTrue(left.getSidebarEdgeGap() > 0);
        assertSidebarBesideTask(workbench, left, 70);
        RuntimeEnvironment.setQualifiers("+port");
        idle(10);
        assertSidebarBesideTask(workbench, WorkspaceDesktopBridge.INSTANCE.loadGeometry(app), 70);
    }

    /**
     * The window is the geometry's sidebar (a band across the screen in landscape), its column turned by the
     * geometry's angle and its cells read where they show; the task's fitted bounds are clear of it and within the
     * main pane, give or take the fit's rounding to whole pixels. Returns those bounds.
     */
    static Rect assertSidebarBesideTask(NeXtepWindowController workbench, WorkspaceGeometry geometry, int taskId) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) workbench.root.getLayoutParams();
        int width = geometry.getScreenWidth();
        int height = geometry.getScreenHeight();
        int depth = geometry.getSidebarWidth();
        Rect window = new Rect();
        Gravity.apply(params.gravity, params.width < 0 ? width : params.width, params.height < 0 ? height : params.height,
                new Rect(0, 0, width, height), params.x, params.y, window);
        int gap = geometry.getSidebarEdgeGap();
        assertEquals(geometry.isLandscape() ? new Rect(0, gap, width, gap + depth)
                : geometry.getSidebarSide() == SidebarSide.LEFT ? new Rect(0, 0, depth, height)
                : new Rect(width - depth, 0, width, height), window);
        assertEquals(geometry.getRotationAngle(), workbench.rotatedPanel.getPanelRotationDegrees(), 0f);
        // Where Robolectric shows the window (it leaves the gravity out).
        RectF shown = workbench.screenBounds(workbench.root);
        for (int i = 0; i < workbench.slotViews.size(); i++) {
            RectF cell = workbench.screenBounds(workbench.slotViews.get(i));
            WorkspaceInternalDragController.Target target = workbench.targetAt(cell.centerX(), cell.centerY());
            assertEquals(Integer.valueOf(i), target.slotIndex);
            assertTrue(shown.contains(target.bounds));
        }
        int[] bounds = NeXtepWindowController.boundsOf(TaskSurfaceController.instance.owned.get(taskId).transform);
        Rect fitted = new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
        assertFalse(Rect.intersects(window, fitted));
        Rect main = workbench.mainBounds();
        main.inset(-1, -1);
        assertTrue(main.contains(fitted));
        return fitted;
    }

    @Test
    public void edgeSwipeInTheBackRegionSendsBack() throws Exception {
        Application app = startSystemUi();
        // The workspace publishes its geometry, its wide display and the wide display's back region.
        WorkspaceDesktopBridge bridge = WorkspaceDesktopBridge.INSTANCE;
        bridge.publishActive(app, true, WorkspaceGeometry.Factory.createWithDefaults$default(WorkspaceGeometry.FACTORY,
                1080, 2400, null, 1f, null, 0, false, 0, false, 0, false, 2004, null));
        bridge.publishWideDisplay(app, 5);
        bridge.publishRegion(app, "nextep_workspace_wide_back_region_v1", new Rect(0, 100, 60, 900));
        idle(10);
        // The platform's input manager here confirms no injection: record what reaches it instead.
        List<KeyEvent> injected = new ArrayList<>();
        InputManagerGlobal input = InputManagerGlobal.getInstance();
        IInputManager platform = ReflectionHelpers.getField(input, "mIm");
        ReflectionHelpers.setField(input, "mIm", Proxy.newProxyInstance(IInputManager.class.getClassLoader(),
                new Class<?>[] {IInputManager.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("injectInputEventToTarget")) return method.invoke(platform, args);
                    return injected.add((KeyEvent) args[0]);
                }));
        NeXtepWindowController workbench = SystemUiRuntime.workbench;
        GestureTracker tracker = new GestureTracker(1f);
        Display display = app.getSystemService(DisplayManager.class).getDisplay(0);
        Method pilfer = Object.class.getMethod("hashCode");
        float[][] swipe = {{10, 500}, {40, 505}, {140, 510}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < swipe.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 50L, actions[i], swipe[i][0], swipe[i][1], 0);
            event.setSource(4098);
            EdgeBackMonitor.invokeListener(workbench.edgeBack, tracker, display, new android.graphics.Point(), pilfer,
                    new Object(), workbench.handler, null, InputListener.class.getMethod("onInputEvent", Object.class),
                    new Object[] {event});
        }
        idle(10);
        assertEquals(2, injected.size());
        for (KeyEvent key : injected) {
            assertEquals(KeyEvent.KEYCODE_BACK, key.getKeyCode());
            assertEquals(5, key.getDisplayId());
        }
        assertTrue(ShadowLog.getLogsForTag("NeXtep").stream()
                .anyMatch(item -> item.msg.contains("Edge swipe back sent=true")));
    }

    @Test
    @Config(shadows = TaskService.class)
    public void bottomLeftCornerSwipeIsConfirmedAndTurnsTheWorkspaceOnWithALeftSidebar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ActivityHost(app).putString(ActivityHost.TRIGGER_GESTURE, "bottom_corner");
        // An app is shown in the main window; the sidebar was last on the right.
        TaskService.reset();
        TaskService.task(7, "com.example.a", Display.DEFAULT_DISPLAY);
        Settings.Global.putString(app.getContentResolver(), "nextep_workspace_sidebar_side_v1", "RIGHT");
        startSystemUi();
        for (int i = 0; i < 50 && ExtraFlags.INSTANCE.config == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        DialogHolder corner = new DialogHolder();
        corner.value = new CornerDetector(1f, true, null);
        DialogHolder twoFinger = new DialogHolder();
        twoFinger.value = new SwipeTracker(1f);
        DialogHolder statusBar = new DialogHolder();
        statusBar.value = new SwipeDirectionTracker(1f, 24f, false);
        DialogHolder sides = new DialogHolder();
        unnamed.Function0 interactive = () -> true;
        // Down in the bottom-left corner of a 1080x2400 screen, then up and inwards.
        float[][] swipe = {{10, 2390}, {30, 2370}, {60, 2340}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        long down = SystemClock.uptimeMillis();
        Object consumed = null;
        for (int i = 0; i < swipe.length; i++) {
            MotionEvent event = MotionEvent.obtain(down, down + i * 50L, actions[i], swipe[i][0], swipe[i][1], 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            consumed = BottomCornerGestureMonitor.handleInvocation(BottomCornerGestureMonitor.INSTANCE, sides, corner,
                    interactive, app, new AppInfo(app), twoFinger, statusBar, Object.class.getMethod("hashCode"),
                    new Object(), new Handler(Looper.getMainLooper()), null, new android.graphics.Point(1080, 2400),
                    new Counter(), null, InputListener.class.getMethod("onInputEvent", Object.class),
                    new Object[] {event});
        }
        assertEquals(Boolean.TRUE, consumed);
        idle(10);
        assertTrue(WorkspaceDesktopBridge.INSTANCE.isActiveSafely(app));
        // The sidebar is on the side the swipe came from, and system_server re-places the main app's surfaces.
        assertEquals(SidebarSide.LEFT, WorkspaceDesktopBridge.INSTANCE.loadGeometry(app).getSidebarSide());
        String resync = Settings.Global.getString(app.getContentResolver(), "nextep_workspace_main_child_resync_v1");
        assertEquals(7, WorkspaceResync.INSTANCE.parseRequest(resync).getTaskId());
        assertEquals("sidebar_side", WorkspaceResync.INSTANCE.parseRequest(resync).getReason());
    }

    /** Stands for the platform's hidden input listener, whose onInputEvent the monitor's proxy receives. */
    public interface InputListener {
        void onInputEvent(Object event);
    }
}
