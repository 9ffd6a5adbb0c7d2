/*
 * Pairs an optional TaggedHolder with an iterator; closing runs the Runnable kept in the holder's
 * state, so that state must be a Runnable or null.
 */
package libs;

import java.io.Closeable;

public final class CloseableResource implements Closeable {
   public static final CloseableResource EMPTY = new CloseableResource(null, new EmptyIterator());
   public final TaggedHolder owner;
   public final BaseIterator stream;


   public CloseableResource(TaggedHolder owner, BaseIterator stream) {
      this.owner = owner;
      this.stream = stream;
   }

   @Override
   public final void close() {
      TaggedHolder owner = this.owner;
      if(owner != null) {
         Runnable onClose = (Runnable)owner.state;
         if(onClose != null) {
            onClose.run();
            // Cleared after running, so a second close does nothing.
            owner.state = null;
         }
      }
   }
}
