package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.DisplayInfo;
import android.view.WindowInsets;

import io.github.caldalin.nextep.workspace.SidebarSide;
import io.github.libxposed.api.XposedModule;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the system_server hooks rest on, run on android-all's classes and plain stand-ins for server objects. */
@RunWith(RobolectricTestRunner.class)
public class SystemServerHooksTest {
    static final class FakeDisplayContent {
        DisplayInfo mDisplayInfo = new DisplayInfo();
        int mDisplayId;
        FakeWms mWmService = new FakeWms();
    }

    static final class FakeWms {
        Context mContext = RuntimeEnvironment.getApplication();
    }

    static final class FakeInsetsPolicy {
        FakeDisplayContent mDisplayContent = new FakeDisplayContent();
        int shown;
        int hidden;

        void updateSystemBars(Object win, int show, int hide, boolean forced) {
            shown = show;
            hidden = hide;
        }
    }

    static FakeDisplayContent display(String name) {
        FakeDisplayContent content = new FakeDisplayContent();
        content.mDisplayInfo.name = name;
        return content;
    }

    @Test
    public void slotDisplaysAreKnownByNameAndTheImeSlotIsLeftAlone() throws Exception {
        SlotNativeLayoutHook hook = SlotNativeLayoutHook.INSTANCE;
        assertTrue(hook.isSlotDisplay(display("NeXtep-slot-2")));
        assertFalse(hook.isImeSlot(display("NeXtep-slot-2")));
        assertTrue(hook.isImeSlot(display("NeXtep-slot-6")));
        assertFalse(hook.isSlotDisplay(display("Built-in Screen")));
        // A launch from recents is moved to the main display only for a slot task with no display asked for.
        assertTrue(RecentsLaunchPromoter.INSTANCE.shouldPromoteSlot(false, -1, "NeXtep-slot-2"));
        assertFalse(RecentsLaunchPromoter.INSTANCE.shouldPromoteSlot(false, 3, "NeXtep-slot-2"));
        assertFalse(RecentsLaunchPromoter.INSTANCE.shouldPromoteSlot(true, -1, "NeXtep-slot-2"));
    }

    @Test
    public void navigationBarsMoveFromTheHideMaskToTheShowMaskWhileButtonsAreRecorded() throws Exception {
        Method update = FakeInsetsPolicy.class.getDeclaredMethod("updateSystemBars", Object.class, int.class, int.class, boolean.class);
        XposedModule module = new XposedModule() {
        };
        module.hook(update).intercept(new NavInsetsTypeHook(FakeInsetsPolicy.class.getDeclaredField("mDisplayContent"),
                FakeDisplayContent.class.getDeclaredField("mDisplayId"), FakeDisplayContent.class.getDeclaredField("mWmService"),
                FakeWms.class.getDeclaredField("mContext")));
        int nav = WindowInsets.Type.navigationBars();
        int status = WindowInsets.Type.statusBars();
        FakeInsetsPolicy policy = new FakeInsetsPolicy();

        module.invokeHooked(update, policy, null, 0, nav | status, false);
        assertEquals(0, policy.shown);
        assertEquals(nav | status, policy.hidden);

        WorkspaceDesktopBridge.geometry = new WorkspaceGeometry(1080, 2400, 300, 200, SidebarSide.RIGHT,
                new WorkspaceNavigationInsets(0, 0, 0, 120), 0, false, 0, 0, 0, false, false, 0, false);
        try {
            module.invokeHooked(update, policy, null, 0, nav | status, false);
            assertEquals(nav, policy.shown);
            assertEquals(status, policy.hidden);
        } finally {
            WorkspaceDesktopBridge.geometry = null;
        }
    }

    @Test
    public void statusBarHidingIsSuppressedOnlyOnTheMainDisplayWithTheKeyguardKnownHidden() {
        StatusBarPolicyHook hook = StatusBarPolicyHook.INSTANCE;
        int status = WindowInsets.Type.statusBars();
        assertTrue(hook.shouldSuppressStatusBar(status, 0, true, Boolean.FALSE));
        assertFalse(hook.shouldSuppressStatusBar(status, 0, true, null));
        assertFalse(hook.shouldSuppressStatusBar(status, 2, true, Boolean.FALSE));
        assertFalse(hook.shouldSuppressStatusBar(WindowInsets.Type.navigationBars(), 0, true, Boolean.FALSE));
    }

    @Test
    public void imeInsetGrowsToWhatTheScaledContentCovers() {
        // Screen 2400, scale 0.5, content bottom 200: 1000 px lie below the content.
        assertEquals(400, WorkspaceImeHook.instance.snapInsetPx(1200, 0.5f, 0, 1000f));
        assertEquals(0, WorkspaceImeHook.instance.snapInsetPx(800, 0.5f, 0, 1000f));
    }

    @Test
    public void magnificationSpecEntersSettlesAfterItHoldsAndClosesWithTheIdentity() {
        long[] now = {1000L};
        SpecTransitionController holder = new SpecTransitionController(() -> now[0]);
        java.util.List values = Arrays.asList(1080, 2400);
        assertEquals("entry", holder.submit(new SpecTransitionController.TransformSpec(0.8f, 10f, 20f), values, false).getReason());
        SpecTransitionController.TransformSpec nudged = new SpecTransitionController.TransformSpec(0.801f, 10.5f, 20f);
        assertNull(holder.submit(nudged, values, false));
        now[0] += 100L;
        assertEquals("settled", holder.submit(nudged, values, false).getReason());
        SpecTransitionController.SpecChange closing = holder.submit(null, null, false);
        assertEquals("closing", closing.getReason());
        assertEquals(SpecTransitionController.IDENTITY_SPEC, closing.getSpec());
        assertNull(holder.getCurrentSpec());
    }

    @Test
    public void cornerDetectorConfirmsASwipeUpAndInwardsFromAnEnabledCorner() {
        CornerDetector detector = new CornerDetector(2f, false, null, 6, null);
        detector.setLeftCorner(true);
        assertEquals(CornerDetector.Result.OBSERVING, detector.classify(0, 20f, 2380f, 1, 0L, 1080, 2400, 0));
        assertEquals(CornerDetector.Result.OBSERVING, detector.classify(2, 40f, 2360f, 1, 50L, 1080, 2400, 0));
        assertEquals(CornerDetector.Result.CONFIRMED, detector.classify(2, 100f, 2300f, 1, 120L, 1080, 2400, 0));
        assertEquals(CornerDetector.Result.IGNORED, detector.classify(1, 100f, 2300f, 1, 150L, 1080, 2400, 0));
        // The right corner is off, and a finger drifting back into the corner gives up.
        assertEquals(CornerDetector.Result.IGNORED, detector.classify(0, 1060f, 2380f, 1, 0L, 1080, 2400, 0));
        detector.classify(0, 60f, 2350f, 1, 0L, 1080, 2400, 0);
        assertEquals(CornerDetector.Result.ABANDONED, detector.classify(2, 20f, 2390f, 1, 40L, 1080, 2400, 0));
        assertTrue(detector.matchesCorner(10f, 2390f));
        assertFalse(detector.matchesCorner(500f, 2390f));
    }
}
