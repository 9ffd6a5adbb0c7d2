/*
 * Relays progress for one ArchiveJob to an ActionNames owner, calling LongReducer.throwInterrupted
 * instead once the job is cancelled. The mode byte changes only path reporting: mode 2 counts each
 * item and records its name on the job, while other modes fall back to the base listener.
 */
package libs;

import com.fenbemex.ProgressListener;

public final class ForwardingProgressListener extends ProgressListener {
   public final byte mode;
   public final ActionNames owner;
   public final ArchiveJob target;

   public ForwardingProgressListener(ActionNames owner, ArchiveJob target, byte mode) {
      this.mode = (byte)mode;
      this.owner = owner;
      this.target = target;
   }

   @Override
   public final void onProgress(long current, long total) {
      byte mode = this.mode;
      ActionNames owner = this.owner;
      ArchiveJob target = this.target;
      // All three branches act alike: current is forwarded with false, and total is not passed on.
      switch(mode) {
      case 0:
         if (!target.isCancelled()) {
            owner.updateProgress(current, target, false);
            return;
         }

         LongReducer.throwInterrupted();
         return;
      case 1:
         if (!target.isCancelled()) {
            owner.updateProgress(current, target, false);
            return;
         }

         LongReducer.throwInterrupted();
         return;
      default:
         if (!target.isCancelled()) {
            owner.updateProgress(current, target, false);
            return;
         }

         LongReducer.throwInterrupted();
      }
   }

   @Override
   public void onProgressPath(java.lang.String path, boolean isDirectory) {
      switch(this.mode) {
      case 2:
         this.owner.getClass();
         ArchiveJob target = this.target;
         // The item is counted before the cancel check, so a cancelled job still counts it.
         ActionNames.countItem(target, isDirectory);
         if (!target.isCancelled()) {
            target.currentName = path;
            return;
         }

         LongReducer.throwInterrupted();
         return;
      default:
         super.onProgressPath(path, isDirectory);
      }
   }
}
