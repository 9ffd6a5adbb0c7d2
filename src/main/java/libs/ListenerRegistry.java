/*
 * Fans out chrome events and boolean results to two separate listener sets, calling each member in
 * turn. Because CopyOnWriteArraySet iterates over a snapshot, listeners can be added or removed
 * during a broadcast, and a listener registered twice is stored once.
 */
package libs;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerRegistry implements ChromeListener, ResultCallback5 {
   public final CopyOnWriteArraySet eventListeners;
   public final CopyOnWriteArraySet resultListeners;

   public ListenerRegistry() {
      new CastHelper((byte)23);
      this.eventListeners = new CopyOnWriteArraySet();
      this.resultListeners = new CopyOnWriteArraySet();
   }

   @Override
   public final void onEvent(EventPayload payload) {
      Iterator iterator = this.eventListeners.iterator();

      while(iterator.hasNext()) {
         ChromeListener listener = (ChromeListener)iterator.next();
         listener.onEvent(payload);
      }

   }

   @Override
   public final void onResult(BooleanHolder result) {
      Iterator iterator = this.resultListeners.iterator();

      while(iterator.hasNext()) {
         ResultCallback5 callback = (ResultCallback5)iterator.next();
         callback.onResult(result);
      }

   }
}
