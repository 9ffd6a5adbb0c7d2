package libs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A NetBIOS name of a host, found by a node status (NBSTAT) query to UDP port 137: the name, its
 * suffix (0x00 is the workstation name) and the host's hardware address from the answer.
 */
public final class NetbiosAddress {
    public final InetAddress address;
    public final String name;
    public final int suffix;
    public final boolean group;
    /** True once a node status answer gave the name and hardware address. */
    public boolean resolved;
    public byte[] macAddress;

    private NetbiosAddress(InetAddress address, String name, int suffix, boolean group) {
        this.address = address;
        this.name = name;
        this.suffix = suffix;
        this.group = group;
    }

    /** An unresolved entry for host (an IP address or a DNS name); type and scope are not used. */
    public static NetbiosAddress getByName(String host, int type, String scope) throws UnknownHostException {
        return new NetbiosAddress(InetAddress.getByName(host), null, type, false);
    }

    /** The name, or the IP address while none is known. */
    public String getHostName() {
        return name != null ? name : address.getHostAddress();
    }

    /**
     * Asks the host for its name table; unique workstation names come first. Fills in this entry
     * too. No answer within three tries of 1.5 s is an UnknownHostException.
     */
    public static NetbiosAddress[] queryNodeStatus(NetbiosAddress target) throws UnknownHostException {
        byte[] reply = null;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1500);
            byte[] query = buildQuery((int) (System.nanoTime() & 0x7fff));
            byte[] buf = new byte[1024];
            for (int attempt = 0; attempt < 3 && reply == null; attempt++) {
                socket.send(new DatagramPacket(query, query.length, target.address, 137));
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    if (packet.getLength() > 57 && buf[0] == query[0] && buf[1] == query[1]) {
                        reply = java.util.Arrays.copyOf(buf, packet.getLength());
                    }
                } catch (java.net.SocketTimeoutException timeout) {
                    // asked again below
                }
            }
        } catch (IOException e) {
            throw new UnknownHostException(e.getMessage());
        }
        if (reply == null) {
            throw new UnknownHostException("no NetBIOS answer from " + target.address.getHostAddress());
        }
        return parse(target, reply);
    }

    /** A node status request for the name "*". */
    private static byte[] buildQuery(int id) {
        byte[] q = new byte[50];
        q[0] = (byte) (id >> 8);
        q[1] = (byte) id;
        q[5] = 1; // one question
        q[12] = 0x20;
        byte[] name = new byte[16];
        name[0] = '*';
        for (int i = 0; i < 16; i++) {
            q[13 + 2 * i] = (byte) ('A' + ((name[i] >> 4) & 0xf));
            q[14 + 2 * i] = (byte) ('A' + (name[i] & 0xf));
        }
        q[45] = 0;
        q[47] = 0x21; // NBSTAT
        q[49] = 1; // IN
        return q;
    }

    private static NetbiosAddress[] parse(NetbiosAddress target, byte[] r) throws UnknownHostException {
        // 12-byte header, the 34-byte answer name, type, class, TTL, length: the data starts at 56.
        int pos = 56;
        int count = r[pos++] & 0xff;
        if (pos + count * 18 > r.length) {
            throw new UnknownHostException("short NetBIOS answer");
        }
        byte[] mac = null;
        if (pos + count * 18 + 6 <= r.length) {
            mac = java.util.Arrays.copyOfRange(r, pos + count * 18, pos + count * 18 + 6);
        }
        ArrayList<NetbiosAddress> names = new ArrayList<>();
        int workstations = 0;
        for (int i = 0; i < count; i++, pos += 18) {
            String name = new String(r, pos, 15, StandardCharsets.US_ASCII).trim();
            int suffix = r[pos + 15] & 0xff;
            boolean group = (r[pos + 16] & 0x80) != 0;
            NetbiosAddress entry = new NetbiosAddress(target.address, name, suffix, group);
            entry.resolved = true;
            entry.macAddress = mac;
            if (!group && suffix == 0) {
                names.add(workstations++, entry);
            } else {
                names.add(entry);
            }
        }
        target.resolved = true;
        target.macAddress = mac;
        return names.toArray(new NetbiosAddress[0]);
    }
}
