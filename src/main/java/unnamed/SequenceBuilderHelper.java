/*
 * Creates a coroutine that has not started yet; when resumed, it runs a two-argument suspend body
 * with the given receiver and then resumes the supplied completion. A BaseContinuationImpl body
 * builds its own continuation through create. Any other body gets a wrapper whose first resume
 * invokes it: a context-free wrapper for EmptyCoroutineContext, and otherwise one that carries the
 * context.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.TypeIntrinsics;

public abstract class SequenceBuilderHelper {
    public static Continuation createCoroutine(Function2 coroutineBody, Object obj, Continuation continuation) {
        // The completion is intercepted first, so the returned continuation resumes through its
        // context's dispatcher.
        Continuation continuationIntercepted = IntrinsicsKt.intercepted(continuation);
        if (coroutineBody instanceof BaseContinuationImpl) {
            return ((BaseContinuationImpl) coroutineBody).create(obj, continuationIntercepted);
        }
        CoroutineContext context = continuationIntercepted.getContext();
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new BaseDataItem(continuationIntercepted) {
                public int label;

                @Override
                public Object invokeSuspend(Object result) {
                    // label is a small state machine: 0 runs the body. 1 means the body suspended
                    // earlier and this resume carries its final result, which is returned as is. A
                    // later resume fails as already completed.
                    int i = this.label;
                    if (i == 0) {
                        this.label = 1;
                        // A failed Result passed to the first resume is rethrown before the body
                        // runs.
                        ResultUtils.throwOnFailure(result);
                        return ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(coroutineBody, 2)).invoke(obj, this);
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
        final Function2 coroutineBody2 = coroutineBody;
        final Object obj2 = obj;
        return new ContextContinuation(continuationIntercepted, context) {
            public int label;

            @Override
            public Object invokeSuspend(Object result) {
                int i = this.label;
                if (i == 0) {
                    this.label = 1;
                    ResultUtils.throwOnFailure(result);
                    return ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(coroutineBody2, 2)).invoke(obj2, this);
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
