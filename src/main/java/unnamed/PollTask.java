/*
 * Holds one pending poll attempt as a no-argument callback. It captures the request id, poller,
 * completion callback, deadline and condition, and on invoke forwards them unchanged to
 * SettlementPoller.poll, then returns the unit value. SettlementPoller.schedule posts it for the
 * first attempt.
 */
package unnamed;

public final class PollTask extends DescriptorBase implements Function0 {
   public final int requestId;

   public final SettlementPoller settlement;

   public final Function1 onSettled;

   /**
    * An absolute clock reading, not a duration.
    */
   public final long deadline;

   public final Function0 action;

   public PollTask(int requestId, SettlementPoller settlement, Function1 onSettled, long deadline, Function0 action) {
      super(0, SettlementPoller.class, "poll", "begin$poll(ILio/github/sampledev/nextep/workspace/WorkspaceSettlement;Lkotlin/jvm/functions/Function1;JLkotlin/jvm/functions/Function0;)V", 0);
      this.requestId = requestId;
      this.settlement = settlement;
      this.onSettled = onSettled;
      this.deadline = deadline;
      this.action = action;
   }

   @Override
   public Object invoke() {
      this.runPoll();
      return UnitValue.INSTANCE;
   }

   public final void runPoll() {
      SettlementPoller.poll(this.requestId, this.settlement, this.onSettled, this.deadline, this.action);
   }
}
