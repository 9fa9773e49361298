package unnamed;

/**
 * Class for accessing Android resource IDs.
 *
 */
public abstract class ResourceIds2 {
    /**
     * Not final, so it can be reassigned at run time.
     */
    public static int styleRes =  2130968880;
}
