/*
 * Runs a chain of suspended steps. resumeWith feeds a result into this step's invokeSuspend, wraps
 * the returned value or thrown exception into a Result, and passes it on to the completion.
 * Completions that are also BaseContinuationImpl are handled in the same loop. Only the first
 * completion of another type gets resumeWith called on it. Subclasses supply invokeSuspend and may
 * override create, releaseIntercepted and getStackTraceElement, which toString prefers over the
 * class name.
 */
package unnamed;

import java.io.Serializable;
import java.util.Objects;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

public abstract class BaseContinuationImpl implements Continuation, Serializable {
   /**
    * Receives this step's result once invokeSuspend finishes without suspending; resumeWith fails
    * through requireNonNull if it is null.
    */
   public final Continuation completion;

   public BaseContinuationImpl(Continuation completion) {
      this.completion = completion;
   }

   public abstract Object invokeSuspend(Object result);

   public void releaseIntercepted() {
   }

   // Walks up the chain of completions in a loop instead of recursing into each one.
   @Override
   public final void resumeWith(Object result) {
      Continuation current = this;
      while(true) {
         DebugProbesKt.probeCoroutineResumed(current);
         // The cast holds because current only moves to a completion after the instanceof check
         // below.
         BaseContinuationImpl continuation = (BaseContinuationImpl)current;
         Continuation param = continuation.completion;
         Objects.requireNonNull(param);
         try {
            Object outcome = continuation.invokeSuspend(result);
            // A suspended step ends the loop; resuming it later calls resumeWith again from that
            // step.
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
               return;
            }

            Result.Companion companion = Result.Companion;
            result = Result.wrap(outcome);
         } catch (Throwable exception) {
            Result.Companion companion = Result.Companion;
            // An exception becomes a failure result instead of escaping, so the next completion
            // receives it as its input.
            result = Result.wrap(ResultUtils.wrapFailure(exception));
         }

         // Runs after the step has produced its outcome and before control moves to the
         // completion.
         continuation.releaseIntercepted();
         if (param instanceof BaseContinuationImpl) {
            current = param;
         } else {
            param.resumeWith(result);
            return;
         }
      }
   }

   public Continuation create(Object value, Continuation completion) {
      throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
   }

   public final Continuation getCompletion() {
      return this.completion;
   }

   public StackTraceElement getStackTraceElement() {
      return DebugMetadataKt.getStackTraceElement(this);
   }

   @Override
   public String toString() {
      Object element = this.getStackTraceElement();
      if (element == null) {
         element = this.getClass().getName();
      }

      return "Continuation at " + element;
   }
}
