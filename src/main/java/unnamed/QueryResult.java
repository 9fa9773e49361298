package unnamed;

/**
 * Outcome of a recent-task query: the selected task, no task, or an error message.
 */
public abstract class QueryResult {

    private QueryResult() {
    }

    public static final class Success extends QueryResult {
        public final SelectedRecentTask task;

        public Success(SelectedRecentTask task) {
            task.getClass();
            this.task = task;
        }
    }

    public static final class NoResult extends QueryResult {
        public static final NoResult INSTANCE = new NoResult();

        private NoResult() {
        }
    }

    public static final class Error extends QueryResult {
        public final String message;

        public Error(String message) {
            message.getClass();
            this.message = message;
        }
    }
}
