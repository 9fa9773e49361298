package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlotRollbackTest {
    private static AppInfo.ResolvedTask task(int taskId, String packageName) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.taskId = taskId;
        info.topActivity = new ComponentName(packageName, packageName + ".Main");
        return new AppInfo.ResolvedTask(info, 0);
    }

    @Test
    public void swapRollbackPutsEachSlotBackOnce() {
        SlotTaskCoordinator slots = new SlotTaskCoordinator(RuntimeEnvironment.getApplication(), 2);
        AppInfo.ResolvedTask a = task(1, "com.example.a");
        AppInfo.ResolvedTask b = task(2, "com.example.b");
        DisplaySlotState.Occupied stateA = new DisplaySlotState.Occupied(10, 1, a.getComponent());
        DisplaySlotState.Occupied stateB = new DisplaySlotState.Occupied(11, 2, b.getComponent());
        // The swap had moved a to slot 1 and b to slot 0 when it failed.
        slots.slotPackages.set(0, "com.example.b");
        slots.slotPackages.set(1, "com.example.a");
        xihztx rolledBack = new xihztx();
        SwapSlotsRollback rollback = new SwapSlotsRollback(a, b, slots, 0, 1, rolledBack, stateA,
                new SlotTaskCoordinator.TaskLayout(10, null, 1), stateB, new SlotTaskCoordinator.TaskLayout(11, null, 1),
                new Bounds(800, 600, 320), 1, new Bounds(600, 800, 320));
        rollback.rollback();
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), slots.slotPackages);
        assertEquals(Arrays.asList(stateA, stateB), slots.slotStates);
        assertEquals(new Bounds(600, 800, 320), slots.slotBounds.get(1));
        assertTrue(rolledBack.element);
        // A second run (the transition's finish after the failure) leaves later changes alone.
        slots.slotPackages.set(0, "com.example.c");
        rollback.sshnoyf();
        assertEquals("com.example.c", slots.slotPackages.get(0));
    }
}
