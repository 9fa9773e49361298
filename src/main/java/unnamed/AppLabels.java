package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import io.github.caldalin.nextep.systemui.ToolIcons;

/** The label shown under a workbench entry: a tool's own name, else the app's label, else the package name. */
public final class AppLabels {
    private AppLabels() {
    }

    public static String labelFor(Context context, String id) {
        if (id.startsWith("tool:")) {
            return ToolIcons.toolLabel(context, id);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(id, 0)));
        } catch (Throwable e) {
            return id;
        }
    }
}
