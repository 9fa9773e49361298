/*
 * Base for a step-wise operation over a sequence. runOperation takes a new iterator and passes it,
 * with the continuation, to doOperation. It returns the coroutine-suspended marker unchanged and
 * otherwise returns orenbuszt.sshnoyf. Subclasses supply doOperation and doStep.
 */
package unnamed;

import java.util.Iterator;

public abstract class YieldScope {

	public final Object runOperation(ElementIterable sequence, kotlin.coroutines.Continuation continuation) {
        Iterator i = sequence.iterator();
        Object result = doOperation(i, continuation);
        return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : orenbuszt.sshnoyf;
    }

    public abstract Object doOperation(Iterator iterator, kotlin.coroutines.Continuation continuation);
    public abstract Object doStep(Object arg1, kotlin.coroutines.Continuation continuation);
}
