/*
 * Per-connection event hub that holds endpoint fields, an attribute map, inbound and outbound
 * event queues and a listener list, and delivers each event to the listeners in list order. The
 * constructor registers a ColorEventListener bound to this object first, so it is called before
 * any listener added later.
 */
package libs;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class EventDispatcher2 implements Predicate3 {
   public SshConnection handler;
   public ErrorCodes connection;
   public java.lang.String host;
   public InetSocketAddress remoteAddress;
   public InetSocketAddress localAddress;
   public boolean closed = false;
   public final HashMap attributes;
   public final EventQueue inbound;
   public final EventQueue outbound;
   public final ArrayList listeners;
   public final TransportLayer transport;

   public EventDispatcher2(ConnectionContext transport) {
      new Date();
      this.attributes = new HashMap();
      this.inbound = new EventQueue();
      this.outbound = new EventQueue();
      this.listeners = new ArrayList();
      this.transport = transport;
      this.listeners.add(new ColorEventListener(this));
   }

   /**
    * Synchronized, so two dispatches never interleave. The size is read once, so a listener
    * appended during the loop is not called for the current event.
    */
   public final synchronized void dispatchEvent(Event event) {
      ArrayList listeners = this.listeners;
      int size = listeners.size();
      int i = 0;
      while (i < size) {
         Visitor listener = (Visitor) listeners.get(i);
         i++;

         try {
            listener.onEvent(event);
         } catch (Throwable e) {
            // A failing listener never stops delivery to the rest. LibraryException5 is dropped
            // silently, and any other throwable is logged at level 3 only when that level is
            // loggable.
            if (e instanceof LibraryException5 || !LimbOps.isLoggable(3)) {
               continue;
            }
            LimbOps.log(3, "Caught exception from event listener", e);
         }
      }
   }
}
