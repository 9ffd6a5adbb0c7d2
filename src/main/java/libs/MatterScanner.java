/*
 * Discovers Matter devices by multicast DNS. run queries both Matter service names on the mDNS
 * group, then reads replies until the thread is interrupted or a receive times out.
 * parseTxtRecords turns each reply into TXT key/value pairs plus an SRV port, and each new ip:port
 * is reported once as a nine-element array through a ChromeCallback. The multicast lock and socket
 * are always released before resultSink is told the scan has finished.
 */
package libs;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;
import java.util.HashSet;

public final class MatterScanner extends Scanner2 {


    public MatterScanner(ResultSink rs) {
        super(rs);
    }

    @Override
    public final String getScannerName() {
        return "Matter_Scanner";
    }

    @Override
    public final void run() {
        final ChromeCallback c = new ChromeCallback(this, (byte) 6);
        final Thread ct = Thread.currentThread();
        MulticastSocket ms = null;
        WifiManager.MulticastLock lock = null;

        try {
            if (DeviceInfo.hasWifi()) {
                // a failure to take the lock is ignored, scanning goes on without it
                try {
                    WifiManager wm = (WifiManager) AppUtils4.appContext.getSystemService("wifi");
                    lock = wm.createMulticastLock("MatterScannerLock");
                    // Without reference counting, the single release in finally frees the lock
                    // however many times it was acquired.
                    lock.setReferenceCounted(false);
                    lock.acquire();
                } catch (Throwable ignored) {
                }
            }

            // This is the standard mDNS IPv4 group and port, so replies from any responder on the
            // link arrive on this socket.
            final InetAddress group = InetAddress.getByName("224.0.0.251");
            ms = new MulticastSocket(5353);
            ms.joinGroup(group);
            // A 5 second silence raises a SocketTimeoutException. The catch block logs it, which
            // ends the scan.
            ms.setSoTimeout(5000);

            final byte[] qMatter = buildDnsQuery("_matter._tcp.local");
            ms.send(new DatagramPacket(qMatter, qMatter.length, group, 5353));
            final byte[] qCommis = buildDnsQuery("_matterc._udp.local");
            ms.send(new DatagramPacket(qCommis, qCommis.length, group, 5353));

            final byte[] buf = new byte[2048];
            final DatagramPacket p = new DatagramPacket(buf, buf.length);
            final HashSet<String> seen = new HashSet<>();

            while (!ct.isInterrupted()) {
                // The length is reset on each pass because receive shrinks it to the previous
                // datagram's size, which would truncate the next one.
                p.setLength(buf.length);
                ms.receive(p);
                final byte[] d = p.getData();
                final HashMap<String, String> t = parseTxtRecords(p.getLength(), d);
                // Packets with no TXT or SRV data are skipped, including this scanner's own
                // queries looped back, which carry no records.
                if (t.isEmpty()) continue;

                final String ip = p.getAddress().getHostAddress();
                // With no SRV record in the packet, the port falls back to 5540.
                final String port = t.containsKey("port") ? t.get("port") : "5540";
                // The ip:port key makes repeated announcements from the same device report only
                // once per scan.
                if (seen.contains(ip + ":" + port)) continue;
                seen.add(ip + ":" + port);

                String dn = t.get("dn");
                // The display name falls back from "dn" to "fn", and then to the literal "Matter
                // Device".
                if (TextUtils.isEmpty(dn)) dn = t.get("fn");
                if (TextUtils.isEmpty(dn)) dn = "Matter Device";
                String rn = t.containsKey("md") ? t.get("md") : null;
                String physicalId = t.containsKey("id") ? t.get("id") : null;
                String vid = t.containsKey("vid") ? t.get("vid") : (t.containsKey("v") ? t.get("v") : null);
                String pid = t.containsKey("pid") ? t.get("pid") : (t.containsKey("p") ? t.get("p") : null);
                String disc = t.containsKey("d") ? t.get("d") : null;

                // The slots are: 0 the hash of ip and port joined without a separator, 1 the ip, 2
                // the port, 3 the name, 4 md, 5 id, 6 vid or v, 7 pid or p, and 8 d. Missing keys
                // stay null.
                final Object[] res = new Object[9];
                res[0] = StringUtils2.hashString(ip + port);
                res[1] = ip; res[2] = port; res[3] = dn;
                res[4] = rn; res[5] = physicalId; res[6] = vid; res[7] = pid; res[8] = disc;
                c.test(res);
            }
        } catch (Throwable t) {
            Logger3.errorTagged("Matter_Scanner", StringUtils2.getStackTrace(t));
        } finally {
            try {
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            } catch (Throwable ignored) { }
            IoUtils.closeQuietly(ms);
        }
        // This runs after finally even when the scan failed, so the sink is always notified.
        resultSink.onFinished(this);
    }

    /**
     * Builds a one-question DNS query: a header with id 0, flags 0 and question count 1, then the
     * name as length-prefixed labels ending in a zero byte, then type 12 (PTR) and class 1 (IN).
     * For "_matter._tcp.local", the labels 7, 4 and 5 take 19 bytes, plus a terminator, for 20;
     * the whole query is 12 + 20 + 4 = 36 bytes. Characters are cast straight to bytes, so only
     * ASCII names encode correctly.
     */
    public static byte[] buildDnsQuery(String name) {
        final byte[] h = {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};
        int size = 0;
        for (final String lbl : name.split("\\.")) size += lbl.length() + 1;
        final byte[] qNameBytes = new byte[size + 1];
        int idx = 0;
        for (final String lbl : name.split("\\.")) {
            qNameBytes[idx++] = (byte) lbl.length();
            for (final char c : lbl.toCharArray()) qNameBytes[idx++] = (byte) c;
        }
        qNameBytes[idx++] = 0;
        final byte[] qTail = {0, 12, 0, 1};
        final byte[] result = new byte[12 + qNameBytes.length + 4];
        System.arraycopy(h, 0, result, 0, 12);
        System.arraycopy(qNameBytes, 0, result, 12, qNameBytes.length);
        System.arraycopy(qTail, 0, result, 12 + qNameBytes.length, 4);
        return result;
    }

    /**
     * Walks a DNS reply of len bytes. It skips the questions, then scans the answer, authority and
     * additional records together. TXT strings go into one map with lowercased keys, and any SRV
     * record adds a "port" entry. Keys from later records overwrite earlier ones in the same
     * packet.
     */
    public static HashMap<String, String> parseTxtRecords(int len, byte[] buf) {
        final HashMap<String, String> result = new HashMap<>();
        final int qCount = ((buf[4] & 0xFF) << 8) | (buf[5] & 0xFF);
        final int aCount = ((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF);
        final int nsCount = ((buf[8] & 0xFF) << 8) | (buf[9] & 0xFF);
        final int arCount = ((buf[10] & 0xFF) << 8) | (buf[11] & 0xFF);

        int pos = 12;
        for (int i = 0; i < qCount && pos < len; i++) {
            while (pos < len) {
                final byte bp = buf[pos];
                if (bp == 0) break;
                pos += (bp & 0xFF) + 1;
            }
            // Adding 5 steps over the zero terminator and the question's 2-byte type and 2-byte
            // class.
            pos += 5;
        }

        final int totalRecs = aCount + nsCount + arCount;
        // Each record needs at least 10 bytes after its name, for type, class, TTL and data
        // length, so a shorter tail ends the scan.
        for (int j = 0; j < totalRecs && pos + 10 <= len; j++) {
            // A name whose first byte has its top two bits set is a 2-byte compression pointer.
            // Otherwise the labels are walked up to and past their zero byte.
            if ((buf[pos] & 0xC0) == 0xC0) pos += 2;
            else {
                while (pos < len) {
                    final byte bp = buf[pos];
                    if (bp == 0) break;
                    pos += (bp & 0xFF) + 1;
                }
                pos++;
            }
            final int rType = ((buf[pos] & 0xFF) << 8) | (buf[pos + 1] & 0xFF);
            // The data length sits at offset 8, after the 2-byte type, 2-byte class and 4-byte
            // TTL.
            final int rLen = ((buf[pos + 8] & 0xFF) << 8) | (buf[pos + 9] & 0xFF);
            final int dStart = pos + 10;
            final int dEnd = dStart + rLen;
            // A record claiming more data than was received stops parsing but keeps the pairs
            // found so far.
            if (dEnd > len) break;
            if (rType == 16) {
                int tPos = dStart;
                while (tPos < dEnd) {
                    final int tLen = buf[tPos++] & 0xFF;
                    // An entry without "=" or starting with "=" is dropped. A zero-length string
                    // ends this record's TXT data.
                    if (tLen == 0) break;
                    if (tPos + tLen > dEnd) break;
                    final String txt = new String(buf, tPos, tLen);
                    final int eq = txt.indexOf('=');
                    if (eq > 0) result.put(txt.substring(0, eq).toLowerCase(), txt.substring(eq + 1));
                    tPos += tLen;
                }
            } else if (rType == 33 && rLen >= 6) {
                // SRV data is priority, weight and port, 2 bytes each, so the port is at offset 4.
                // For example, bytes 0x15 0xA4 give 5540.
                final int port = ((buf[dStart + 4] & 0xFF) << 8) | (buf[dStart + 5] & 0xFF);
                result.put("port", String.valueOf(port));
            }
            pos = dEnd;
        }
        return result;
    }
}
