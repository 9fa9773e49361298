package unnamed;

import android.os.Bundle;

/**
 * Pane count for the share sheet, from SystemUI's state answer. Without an answer, or with a count
 * SystemUI does not support, it is the default of 4.
 */
public final class ShareArgs {
    public static final ShareArgs INSTANCE = new ShareArgs();

    public final int buildArgs(Bundle extras) {
        int count = extras != null ? extras.getInt("io.github.sampledev.panes.extra.SLOT_COUNT", 4) : 4;
        return ThreadCountLimits.coerceAllowed(count);
    }
}
