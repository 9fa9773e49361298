package unnamed;

/** Told when a launch hint's bounds were applied to the presented task. */
public interface TaskListener {
    void onHintConsumed(int taskId);
}
