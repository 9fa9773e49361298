package unnamed;

import io.github.caldalin.nextep.systemui.WorkbenchIntents;

/** Runs a workbench tool entry that was tapped (quick panel, strip). */
public interface ActionHandler {
    void dispatch(WorkbenchIntents.SlotController controller);
}
