package unnamed;

import java.io.File;

public final class EmergencyDisable {
    public static final EmergencyDisable instance = new EmergencyDisable();

    public static final File disableFile = new File("/data/adb/nextep/disable");

    /**
     * A file that cannot be checked counts as absent, so the module stays enabled.
     */
    public final boolean isDisabledByFile() {
        try {
            boolean exists = disableFile.exists();
            if (exists) {
                Logger.info$default(Logger.instance, "safety", "Emergency disable file is present", null, 4, null);
            }
            return exists;
        } catch (SecurityException e) {
            Logger.instance.warn("safety", "Emergency disable file could not be inspected", e);
            return false;
        }
    }
}
