package unnamed;

/**
 * A job that can be cancelled (kotlinx Job role, as JobCancellation uses it): transform(reason) cancels it for
 * that reason.
 */
public interface JobHandle {
    void transform(CancelReasons reason);
}
