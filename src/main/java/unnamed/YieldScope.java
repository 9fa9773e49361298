package unnamed;

import java.util.Iterator;

public abstract class YieldScope {

	public final Object runOperation(ElementIterable sequence, ihqklmv continuation) {
        Iterator i = sequence.iterator();
        Object result = doOperation(i, continuation);
        // The suspension marker passes through so the caller suspends. Any other result becomes
        // orenbuszt.sshnoyf.
        return result == CoroutineIntrinsics.suspended() ? result : orenbuszt.sshnoyf;
    }

    public abstract Object doOperation(Iterator iterator, ihqklmv continuation);
    public abstract Object doStep(Object arg1, ihqklmv continuation);
}
