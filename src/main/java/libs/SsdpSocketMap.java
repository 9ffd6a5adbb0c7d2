/*
 * Uses the same three fields in two roles. As an SSDP multicast endpoint, joinMulticastGroup binds
 * port 1900 and joins a group on the interface that owns a local address, receive reads datagrams
 * into SsdpMessage objects, and close3 leaves the group and closes the socket. As the base of a
 * map-like collection, subclasses supply index-based storage through the abstract methods, while
 * entrySet, keySet and values cache view objects lazily in group, socket and networkInterface. The
 * casts in each method assume the field holds the kind of object that method stores there.
 */
package libs;

import java.io.IOException;
import java.lang.reflect.Array;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;

public abstract class SsdpSocketMap {
   public java.lang.Object group;
   public java.lang.Object socket;
   public java.lang.Object networkInterface;

   /**
    * Every value of kind leaves the three fields null, since fields start null anyway.
    */
   public SsdpSocketMap(byte kind)
   {
	   switch(kind)
	   {
	   case 1:
		   break;
	   default:
		   this.group = null;
		   this.socket = null;
		   this.networkInterface = null;
	   }
   }

   /**
    * Two values are equal when they are the same object, or when the second is a Set of equal size
    * that the first contains entirely. A NullPointerException or ClassCastException from
    * containsAll counts as unequal.
    */
   public static boolean setsEqual(java.util.Set var0, java.lang.Object var1) {
      if (var0 == var1) {
         return true;
      } else {
         if (var1 instanceof java.util.Set) {
            java.util.Set var2 = (java.util.Set)var1;

            try {
               if (var0.size() == var2.size() && var0.containsAll(var2)) {
                  return true;
               }
            } catch (NullPointerException var3) {
            } catch (ClassCastException var4) {
            }
         }

         return false;
      }
   }

   public void close3() {
      MulticastSocket socket = (MulticastSocket) this.socket;
      if (socket != null) {
         try {
            // Any exception from leaveGroup is ignored silently; the socket is still closed and
            // cleared.
            socket.leaveGroup((InetSocketAddress) this.group, (NetworkInterface) this.networkInterface);
         } catch (Exception e) {
         }
         socket.close();
         // Clearing socket makes later receive calls throw, and makes a second close3 do nothing.
         this.socket = null;
      }
   }

   public java.util.Map asMap() {
      throw new UnsupportedOperationException("not a map");
   }

   public java.lang.Object setMapValue(int index, java.lang.Object value)
   {
	   throw new UnsupportedOperationException("not a map");
   }

   public MapView entrySet() {
      MapView view = (MapView) this.group;
      if (view == null) {
         // The view is created on the first call and cached, so later calls return the same
         // object; the byte tells MapView which view to be (0 here, 1 in keySet).
         view = new MapView(this, (byte) 0);
         this.group = view;
      }

      return view;
   }

   public MapView keySet() {
      MapView view = (MapView) this.socket;
      if (view == null) {
         view = new MapView(this, (byte) 1);
         this.socket = view;
      }

      return view;
   }

   public ValuesView values() {
      ValuesView view = (ValuesView) this.networkInterface;
      if (view == null) {
         view = new ValuesView(this);
         this.networkInterface = view;
      }

      return view;
   }

   public boolean joinMulticastGroup(java.lang.String groupHost, InetAddress localAddress) {
      DatagramSocket socket = null;
      try {
         // The socket is created unbound so that address reuse can be set before bind, which lets
         // other sockets on the host share port 1900.
         socket = new MulticastSocket(null);
         this.socket = socket;
         socket.setReuseAddress(true);
         // Binds the wildcard address on port 1900, the same port the group address uses.
         InetSocketAddress bindAddress = new InetSocketAddress(1900);
         ((MulticastSocket) this.socket).bind(bindAddress);
         this.group = new InetSocketAddress(InetAddress.getByName(groupHost), 1900);
         // getByInetAddress returns null when no interface owns localAddress.
         NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(localAddress);
         this.networkInterface = byInetAddress;
         ((MulticastSocket) this.socket).joinGroup((InetSocketAddress) this.group, byInetAddress);
         // On failure the error is logged, the socket is closed and cleared, false is returned,
         // and the other fields may be partly set.
         return true;
      } catch (Exception e) {
         WarningLogger.logException(e);
         if (socket != null) {
            socket.close();
            this.socket = null;
         }
         return false;
      }
   }

   public SsdpMessage receive() throws IOException {
      byte[] buffer = new byte[1024];
      SsdpMessage message = new SsdpMessage(buffer);
      InetSocketAddress group = (InetSocketAddress) this.group;
      // Stays empty when there is no group, no interface, or no interface address of the group's
      // family.
      java.lang.String hostAddress = "";
      // pick the interface address of the same family as the group address
      lookup: {
         if (group != null && this.networkInterface != null) {
            InetAddress groupAddress = group.getAddress();
            Enumeration<InetAddress> inetAddresses = ((NetworkInterface) this.networkInterface).getInetAddresses();
            InetAddress candidate;
            do {
               if (!inetAddresses.hasMoreElements()) {
                  break lookup;
               }
               candidate = inetAddresses.nextElement();
               if (groupAddress instanceof Inet6Address && candidate instanceof Inet6Address) {
                  hostAddress = candidate.getHostAddress();
                  break lookup;
               }
            } while (!(groupAddress instanceof Inet4Address) || !(candidate instanceof Inet4Address));
            hostAddress = candidate.getHostAddress();
         }
      }

      message.localAddress = hostAddress;
      DatagramSocket socket = (MulticastSocket) this.socket;
      if (socket != null) {
         // Blocks until a datagram arrives on the multicast socket.
         socket.receive((DatagramPacket) message.packet);
         java.lang.System.currentTimeMillis();
         return message;
      }

      // Reached after close3 or after a failed join, since both leave socket null.
      ErrorThrower.throwIoMessage("Multicast socket has already been closed.");
      return null;
   }

   public java.lang.Object[] toArray(int var1, java.lang.Object[] var2) {
      // Follows the Collection.toArray contract, with var1 passed to get alongside each index.
      // Size 2 into an array of length 4 fills slots 0 and 1 and nulls slot 2.
      int var3 = this.size();
      if (var2.length < var3) {
         // When the array is too small, reflection makes a new one with the same component type
         // and exactly size slots.
         var2 = (java.lang.Object[]) Array.newInstance(var2.getClass().getComponentType(), var3);
      }

      for (int var5 = 0; var5 < var3; ++var5) {
         var2[var5] = this.get(var5, var1);
      }

      if (var2.length > var3) {
         var2[var3] = null;
      }

      return var2;
   }

   public abstract void clear();

   /**
    * toArray calls this with the element index first and passes its own var1 through as the second
    * argument.
    */
   public abstract java.lang.Object get(int var1, int var2);

   public abstract int size();

   public abstract int indexOf(java.lang.Object var1);

   public abstract int indexOfKey(java.lang.Object var1);

   public abstract void put(java.lang.Object var1, java.lang.Object var2);

   public abstract void removeAt(int var1);
}
