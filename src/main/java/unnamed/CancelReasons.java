package unnamed;

/**
 * Why a job is cancelled, as JobCancellation passes it to JobHandle.transform; DEFAULT carries no cause of its own.
 */
public final class CancelReasons {
    public static final CancelReasons DEFAULT = new CancelReasons();

    private CancelReasons() {
    }
}
