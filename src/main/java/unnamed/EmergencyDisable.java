package unnamed;

import java.io.File;

public final class EmergencyDisable {
    public static final EmergencyDisable instance = new EmergencyDisable();

    // Not final: a host without /data/adb (a test) points it at its own file.
    public static File disableFile = new File("/data/adb/nextep/disable");

    /**
     * A file that cannot be checked counts as absent, so the module stays enabled.
     */
    public final boolean isDisabledByFile() {
        try {
            boolean exists = disableFile.exists();
            if (exists) {
                Logger.instance.info("safety", "Emergency disable file is present");
            }
            return exists;
        } catch (SecurityException e) {
            Logger.instance.warn("safety", "Emergency disable file could not be inspected", e);
            return false;
        }
    }
}
