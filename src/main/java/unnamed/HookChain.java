/*
 * Wraps the original call chain for a delegate hook. It records whether proceed ran, along with
 * its result or the error it threw, into holders shared with the circuit-breaker hooker. Argument
 * and target queries pass straight through.
 */
package unnamed;

import kotlin.jvm.internal.Ref.BooleanRef;
import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Executable;
import java.util.List;

public final class HookChain implements XposedInterface.Chain {
    public final XposedInterface.Chain delegate;
    public final BooleanRef calledFlag;
    public final DialogHolder errorHolder;
    public final DialogHolder resultHolder;
    public final XposedInterface.Chain proceedChain;

    public HookChain(XposedInterface.Chain proceedChain, BooleanRef calledFlag, DialogHolder errorHolder, DialogHolder resultHolder) {
        this.proceedChain = proceedChain;
        this.calledFlag = calledFlag;
        this.errorHolder = errorHolder;
        this.resultHolder = resultHolder;
        // delegate and proceedChain hold the same chain, and the two names are kept as separate
        // fields.
        this.delegate = proceedChain;
    }

    @Override
    public Object getArg(int index) {
        return this.delegate.getArg(index);
    }

    @Override
    public List<Object> getArgs() {
        return this.delegate.getArgs();
    }

    @Override
    public Executable getExecutable() {
        return this.delegate.getExecutable();
    }

    @Override
    public Object getThisObject() {
        return this.delegate.getThisObject();
    }

    @Override
    public Object proceed(Object[] args) {
        // The flag is set before calling, so a proceed that throws still counts as having run the
        // original method.
        this.calledFlag.element = true;
        try {
            Object value = this.proceedChain.proceed(args);
            this.resultHolder.value = value;
            return value;
        } catch (Throwable e) {
            // The original method's error is stored so the caller can tell it apart from a failure
            // in the delegate itself, then rethrown unchanged.
            this.errorHolder.value = e;
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object proceedWith(Object thisObject, Object[] newArgs) {
        // The proceedWith calls forward directly, so they set neither the called flag nor the
        // result and error holders.
        return this.delegate.proceedWith(thisObject, newArgs);
    }

    @Override
    public Object proceedWith(Object thisObject) {
        return this.delegate.proceedWith(thisObject);
    }

    @Override
    public Object proceed() {
        this.calledFlag.element = true;
        try {
            Object value = this.proceedChain.proceed();
            this.resultHolder.value = value;
            return value;
        } catch (Throwable e) {
            this.errorHolder.value = e;
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
