/*
 * Supplies the current wall-clock time in milliseconds as an Action; INSTANCE is the shared
 * default clock used by LicenseManager.
 */
package unnamed;

public final class ClockMillisSupplier extends DescriptorBase implements Action {
    public static final ClockMillisSupplier INSTANCE = new ClockMillisSupplier();

    public ClockMillisSupplier() {
        super(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);
    }

    @Override
    public final Long invoke() {
        return System.currentTimeMillis();
    }
}
