/*
 * Produces a short human-readable build label from the platform build fields. getBuildDescription
 * reads four Build values, null-checks each through getClass, and hands them to chooseBuildName,
 * which can also be called directly with other values.
 */
package unnamed;

import android.os.Build;

public final class BuildDescriptor {

    public static final BuildDescriptor INSTANCE = new BuildDescriptor();

    public final String getBuildDescription() {
        String display = Build.DISPLAY;
        display.getClass();

        String id = Build.ID;
        id.getClass();

        String incremental = Build.VERSION.INCREMENTAL;
        incremental.getClass();

        String release = Build.VERSION.RELEASE;
        release.getClass();

        return chooseBuildName(display, id, incremental, release);
    }

    public final String chooseBuildName(String display,
                                        String buildId,
                                        String incremental,
                                        String release) {
        display.getClass();
        buildId.getClass();
        incremental.getClass();
        release.getClass();

        // The display string wins unless it is empty or identical to the build ID. Otherwise
        // incremental "1234" with release "14" yields "1234 (Android 14)".
        if (!android.text.TextUtils.isEmpty(display) && !ObjectUtils.areEqual(display, buildId)) {
            return display;
        }
        return incremental + " (Android " + release + ")";
    }
}
