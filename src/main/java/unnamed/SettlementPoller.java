/*
 * Polls a boolean condition until it returns true, throws, or the deadline passes, then reports
 * the outcome through onSettled wrapped in Result. schedule stamps each request with a new number
 * from requestCount and posts the first attempt with no delay. A false attempt before the deadline
 * reposts itself with a delay of 32. cancel and any newer schedule bump requestCount, so older
 * attempts stop without calling onSettled.
 */
package unnamed;

import java.util.concurrent.TimeoutException;

public final class SettlementPoller {
   /**
    * Shared between schedule, cancel and every attempt; only an attempt carrying the current value
    * does any work.
    */
   public int requestCount;
   public final TaskScheduler scheduler;
   public final Function0 clock;

   public SettlementPoller(TaskScheduler scheduler, Function0 clock) {
      this.scheduler = scheduler;
      this.clock = clock;
   }

   /**
    * Example: flags 3 with timeout 5000 polls for 1500, while flags 1 keeps 5000.
    */
   public static void pollSettle(SettlementPoller settlement, Function0 action, long timeout, Function1 onSettled, int flags, Object unused) {
      // Bit 2 of the flags selects the default timeout
      settlement.schedule(action, (flags & 2) != 0 ? 1500L : timeout, onSettled);
   }

   public static final void poll$task(int requestId, SettlementPoller settlement, Function1 onSettled, long deadline, Function0 action) {
      // A newer request or a cancel makes this poll stale
      if (requestId == settlement.requestCount) {
         Object result;
         try {
            Result.Companion factory = Result.Companion;
            // A non-Boolean return throws inside the try and is reported as a failure like any
            // other throw.
            boolean settled = (Boolean) action.invoke();
            result = Result.wrap(settled);
         } catch (Throwable e) {
            Result.Companion factory = Result.Companion;
            result = Result.wrap(ResultUtils.wrapFailure(e));
         }

         // Four outcomes: a throw is forwarded as a failure, true settles with the unit value,
         // false at or past the deadline fails with TimeoutException, and false before it retries.
         if (Result.isFailure(result)) {
            Throwable error = Result.exceptionOrNull(result);
            if (error == null) {
               Requirements.fail("Required value was null.");
               return;
            }
            onSettled.invoke(Result.wrap(Result.wrap(ResultUtils.wrapFailure(error))));
         } else {
            ResultUtils.throwOnFailure(result);
            if ((Boolean) result) {
               onSettled.invoke(Result.wrap(Result.wrap(UnitValue.INSTANCE)));
            } else if (((Number) settlement.clock.invoke()).longValue() >= deadline) {
               onSettled.invoke(Result.wrap(Result.wrap(ResultUtils.wrapFailure(new TimeoutException("Window exchange did not settle")))));
            } else {
               final class RetryTask extends DescriptorBase implements Function0 {
                  public RetryTask() {
                     super(0, SettlementPoller.class, "poll",
                           "begin$poll(ILio/github/sampledev/nextep/workspace/WorkspaceSettlement;Lkotlin/jvm/functions/Function1;JLkotlin/jvm/functions/Function0;)V",
                           0);
                  }

                  @Override
                  public Object invoke() {
                     runPoll();
                     return UnitValue.INSTANCE;
                  }

                  public final void runPoll() {
                     SettlementPoller.poll(requestId, settlement, onSettled, deadline, action);
                  }
               }
               // The retry captures the same requestId, so a later cancel or schedule stops the
               // chain on its next attempt.
               settlement.scheduler.postDelayed(32L, new RetryTask());
            }
         }
      }
   }

   public static final void poll(int requestId, SettlementPoller settlement, Function1 onSettled, long deadline, Function0 action) {
      poll$task(requestId, settlement, onSettled, deadline, action);
   }

   public final void schedule(Function0 action, long timeout, Function1 onSettled) {
      // Pre-increment gives the first request 1 and immediately invalidates any earlier chain.
      int requestId = ++requestCount;
      long deadline = ((Number) clock.invoke()).longValue() + timeout;
      scheduler.postDelayed(0L, new PollTask(requestId, this, onSettled, deadline, action));
   }

   public final void cancel() {
      requestCount++;
   }
}
