package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * Continuation step that runs in the context it is given (kotlin ContinuationImpl).
 */
public abstract class ContextContinuation extends BaseContinuationImpl {
    public final CoroutineContext context;

    public ContextContinuation(Continuation completion, CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return this.context;
    }
}
