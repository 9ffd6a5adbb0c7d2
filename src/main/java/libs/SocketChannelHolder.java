/*
 * Immutable holder wrapping a single socket channel reference.
 */
package libs;

import java.nio.channels.SocketChannel;

public final class SocketChannelHolder {

   public final SocketChannel channel;


   public SocketChannelHolder(SocketChannel channel) {
      this.channel = channel;
   }
}
