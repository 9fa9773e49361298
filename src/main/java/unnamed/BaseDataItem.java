package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Continuation step of a coroutine with restricted suspension, such as a sequence block: it always runs in the empty
 * context (kotlin RestrictedContinuationImpl).
 */
public abstract class BaseDataItem extends BaseContinuationImpl {
    public BaseDataItem(Continuation completion) {
        super(completion);
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
