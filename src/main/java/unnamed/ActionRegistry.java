package unnamed;

import java.util.Arrays;
import java.util.List;

import io.github.caldalin.nextep.systemui.WorkbenchIntents;

/** The built-in tool actions that the strip and the quick panel can hold next to apps. */
public final class ActionRegistry {
    public static final ActionRegistry INSTANCE = new ActionRegistry();
    public static final List<String> DEFAULTS = Arrays.asList("tool:compare", "tool:alipay_scan", "tool:wechat_scan", "tool:wechat_pay");

    public final List<String> getDefaults() {
        return DEFAULTS;
    }

    /** The entry for a known tool id; null for anything else. */
    public final WorkbenchIntents.SlotController lookup(String id) {
        return DEFAULTS.contains(id) ? WorkbenchIntents.INSTANCE.controllerFor(id) : null;
    }
}
