/*
 * RetryAction that also stores a delay and passes each tick to the base class. Any
 * TransferException it raises is rethrown through ErrorThrower.throwWrapped with the same message
 * and cause.
 */
package libs;

public final class RetryingAction extends RetryAction {
   public final long delay;

   public RetryingAction(long var1, int var3, long delay, Deadline deadline) {
      super(var1, var3, deadline);
      this.delay = delay;
   }

   @Override
   public final void handleTick(long tick) {
      try {
         super.handleTick(tick);
      } catch (TransferException e) {
         ErrorThrower.throwWrapped(e.getMessage(), e);
      }
   }
}
