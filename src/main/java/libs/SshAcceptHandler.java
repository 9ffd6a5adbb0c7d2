/*
 * Handles accept readiness on a server socket channel for SSH sessions. Each call fires an event
 * carrying the listening address, accepts one client, applies keep-alive and no-delay settings
 * from the session's context, switches it to non-blocking mode and registers it with the owning
 * host along with a fresh event queue and connector. After success or failure it returns whether
 * the server channel has closed.
 */
package libs;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public final class SshAcceptHandler extends KeyHandler {

   public final SessionHost owner;
   public final ServerSocketChannel serverChannel;

   public SshAcceptHandler(SessionHost owner, SocketTarget target, ServerSocketChannel serverChannel) {
      super(target);
      this.owner = owner;
      this.serverChannel = serverChannel;
   }

   @Override
   public final boolean handleKey(SelectionKey key, SocketTarget target) {
      // Set to 1 only after registerChannel returns, so the failure path closes the client only if
      // the host never took it.
      byte accepted = 0;
      SessionHost host = this.owner;
      NetInfo netInfo = host.netInfo;
      SocketChannel channel = null;

      boolean open;
      try {
         EventService dispatcher = EventService.getInstance();
         Event event = new Event(this, -16777216, true);
         // This is the listening socket's local address, not the connecting client's.
         String address = ((ServerSocketChannel)key.channel()).socket().getInetAddress().getHostAddress();
         event.extras.put("IP", address);
         dispatcher.fire(event);
         channel = ((ServerSocketChannel)key.channel()).accept();
         // A non-blocking accept returns null when no connection is pending; this case logs and
         // returns true.
         if (channel == null) {
            if (LimbOps.isLoggable(4)) {
               LimbOps.log("Accept event fired but no socket was accepted");
            }

            return true;
         }

         ConnectionContext context = target.session.getContext(netInfo);
         channel.socket().setKeepAlive(context.keepAlive);
         channel.socket().setTcpNoDelay(context.tcpNoDelay);
         channel.configureBlocking(false);
         boolean loggable = LimbOps.isLoggable(3);
         loggable = LimbOps.isLoggable(3);
         channel.socket().getLocalSocketAddress();
         channel.socket().getRemoteSocketAddress();
         ChannelInfo info = new ChannelInfo();
         EventQueue queue = new EventQueue();
         ErrorCodes connector = new ErrorCodes(context, queue);
         info.connector = connector;
         info.info = netInfo;
         host.registerChannel(info, channel);
         accepted = 1;
         open = ((ServerSocketChannel)key.channel()).isOpen();
      } catch (Throwable e) {
         // Any Throwable, including failures in event dispatch or registration, is logged at level
         // 4 before cleanup.
         open = LimbOps.isLoggable(4);
         if (open) {
            LimbOps.logThrowable(4, "SSH client acceptor failed to accept", e);
         }

         // Close a channel that was accepted but never handed over.
         if (channel != null && accepted == 0) {
            try {
               channel.close();
            } catch (IOException ignored) {
               ;
            }

            try {
               channel.socket().close();
            } catch (IOException ignored) {
               ;
            }
         }
         open = ((ServerSocketChannel)key.channel()).isOpen();
      }
      return !open;
   }
}
