package unnamed;

public abstract class SequenceBuilderHelper {
    /**
     * Returns an unstarted continuation that runs coroutineBody with obj once resumed. Suspend
     * lambdas build their own through create. Anything else is wrapped in a small state machine,
     * which is context-free for the empty context and context-carrying otherwise.
     */
    public static SuspendContinuation createCoroutine(CoroutineBody coroutineBody, Object obj, SuspendContinuation continuation) {
        SuspendContinuation continuationIntercepted = ContinuationInterception.intercepted(continuation);
        if (coroutineBody instanceof SuspendLambdaBase) {
            return ((SuspendLambdaBase) coroutineBody).create(obj, continuationIntercepted);
        }
        ExecutionContext context = continuationIntercepted.getContext();
        if (context == EmptyExecutionContext.INSTANCE) {
            return new BaseDataItem(continuationIntercepted) {
                public int label;

                @Override
                public Object invokeSuspend(Object result) {
                    // State 0 calls the body. State 1 takes the result the body resumed with after
                    // suspending. Any later resume goes to illegalState.
                    int i = this.label;
                    if (i == 0) {
                        this.label = 1;
                        ResultUtils.throwOnFailure(result);
                        return ((CoroutineBody) FunctionArity.castToFunction(coroutineBody, 2)).invoke(obj, this);
                    }
                    if (i != 1) {
                        Requirements.fail("This coroutine had already completed");
                        return null;
                    }
                    this.label = 2;
                    ResultUtils.throwOnFailure(result);
                    return result;
                }
            };
        }
        final CoroutineBody coroutineBody2 = coroutineBody;
        final Object obj2 = obj;
        return new ContextContinuation(continuationIntercepted, context) {
            public int label;

            @Override
            public Object invokeSuspend(Object result) {
                int i = this.label;
                if (i == 0) {
                    this.label = 1;
                    ResultUtils.throwOnFailure(result);
                    return ((CoroutineBody) FunctionArity.castToFunction(coroutineBody2, 2)).invoke(obj2, this);
                }
                if (i != 1) {
                    Requirements.fail("This coroutine had already completed");
                    return null;
                }
                this.label = 2;
                ResultUtils.throwOnFailure(result);
                return result;
            }
        };
    }
}
