package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.hardware.display.DisplayManager;

import io.github.caldalin.nextep.systemui.SystemUiRuntime;
import io.github.caldalin.nextep.systemui.WorkbenchOverlayTest;
import io.github.caldalin.nextep.systemui.WorkbenchOverlayTest.TaskService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlotRollbackTest {
    @Test
    @Config(shadows = TaskService.class)
    public void dockTapWhoseMoveToTheMainWindowIsRefusedPutsBothTasksAndTheSlotBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int paneDisplay = ShadowDisplayManager.addDisplay("w400dp-h600dp");
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(paneDisplay)).setName("NeXtep-slot-0");
        TaskService.components.clear();
        TaskService.moves.clear();
        TaskService.calls = 0;
        // The main task is moved into the slot; the slot's task is refused the main window.
        TaskService.failAt = 2;
        TaskService.task(21, "com.example.main", 0);
        TaskService.task(22, "com.example.a", paneDisplay);
        WorkbenchOverlayTest.request(WorkbenchOverlayTest.startSystemUi(),
                new Intent("io.github.sampledev.panes.action.SET_WORKSPACE")
                        .putExtra("io.github.sampledev.panes.extra.REQUESTED_ACTIVE", true));
        TaskService.changed();
        SlotTaskCoordinator slots = SystemUiRuntime.slots;
        DisplaySlotState occupied = slots.slotStates.get(0);
        assertEquals(22, ((DisplaySlotState.Occupied) occupied).getTaskId());

        SystemUiRuntime.workbench.slotViews.get(0).performClick();
        assertEquals(Arrays.asList("21>" + paneDisplay, "21>0", "22>" + paneDisplay), TaskService.moves);
        assertEquals(0, (int) TaskService.displays.get(21));
        assertEquals(paneDisplay, (int) TaskService.displays.get(22));
        assertEquals("com.example.a", slots.slotPackages.get(0));
        assertEquals(occupied, slots.slotStates.get(0));
    }
}
