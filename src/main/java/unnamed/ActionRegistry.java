package unnamed;

import java.util.Arrays;
import java.util.List;

/** The built-in tool actions that the strip and the quick panel can hold next to apps. */
public final class ActionRegistry {
    public static final ActionRegistry INSTANCE = new ActionRegistry();
    public static final List<String> DEFAULTS = Arrays.asList("tool:compare", "tool:alipay_scan", "tool:wechat_scan", "tool:wechat_pay");

    public final List<String> getDefaults() {
        return DEFAULTS;
    }
}
