package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Finds Cast receivers on the LAN by mDNS (_googlecast._tcp) and lists each with its icon, which
 * it keeps in the thumbnail disk cache under the hash of the icon URL (fetch), as the scanner
 * dialog and the DLNA browser read it back. An entry's data: [icon URL, "0", address, port,
 * capabilities].
 */
public final class IconCache extends Scanner2 {

    public IconCache(ResultSink resultSink) {
        super(resultSink);
    }

    @Override
    public String getScannerName() {
        return "Cast_Scanner";
    }

    @Override
    public void run() {
        MulticastSocket socket = null;
        WifiManager.MulticastLock lock = null;
        try {
            if (DeviceInfo.hasWifi()) {
                try {
                    WifiManager wm = (WifiManager) AppUtils4.appContext.getSystemService("wifi");
                    lock = wm.createMulticastLock("CastScannerLock");
                    lock.setReferenceCounted(false);
                    lock.acquire();
                } catch (Throwable ignored) {
                }
            }
            InetAddress group = InetAddress.getByName("224.0.0.251");
            socket = new MulticastSocket(5353);
            socket.joinGroup(group);
            // The scan ends after 5 s without an answer.
            socket.setSoTimeout(5000);
            byte[] query = MatterScanner.buildDnsQuery("_googlecast._tcp.local");
            socket.send(new DatagramPacket(query, query.length, group, 5353));
            byte[] buf = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            HashSet<String> seen = new HashSet<>();
            while (!isInterrupted()) {
                // receive shrinks the packet to what came in, so each one starts full size again.
                packet.setLength(buf.length);
                socket.receive(packet);
                HashMap<String, String> txt = MatterScanner.parseTxtRecords(packet.getLength(), packet.getData());
                // Other mDNS traffic on the group has no Cast device id.
                if (!txt.containsKey("id") || !txt.containsKey("fn")) {
                    continue;
                }
                String ip = packet.getAddress().getHostAddress();
                String port = txt.containsKey("port") ? txt.get("port") : "8009";
                if (!seen.add(ip + ":" + port)) {
                    continue;
                }
                String model = txt.get("md");
                String iconUrl = "http://" + ip + ":8008" + (TextUtils.isEmpty(txt.get("ic")) ? "/setup/icon.png" : txt.get("ic"));
                ListEntry entry = new ListEntry(StringUtils2.hashString(ip + port), null, txt.get("fn"),
                        TextUtils.isEmpty(model) ? ip : model + "\n" + ip, new Object[]{iconUrl, "0", ip, port, txt.get("ca")});
                Bitmap icon = fetch(iconUrl);
                if (icon != null) {
                    entry.icon = ViewUtils.toDrawable(icon);
                }
                resultSink.publish(this, entry, -1);
            }
        } catch (Throwable th) {
            AppLogger.errorTagged(getScannerName(), StringUtils2.throwableToString(th));
        } finally {
            try {
                if (lock != null && lock.isHeld()) {
                    lock.release();
                }
            } catch (Throwable ignored) {
            }
            IoUtils.closeQuietly(socket);
            resultSink.onFinished(this);
        }
    }

    /**
     * Downloads the image at url and stores it in the thumbnail disk cache under the decimal hash
     * of the url; null when it cannot be had.
     */
    public static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap != null) {
                try {
                    UsbStorageHelper.getInstance().cacheThumbnail("" + (long) StringUtils2.hashString(url), bitmap, null);
                } catch (Throwable th) {
                    // Without the disk cache the icon is still shown this time.
                    AppLogger.warnTagged("ICON", "cache " + th);
                }
            }
            return bitmap;
        } catch (Throwable th) {
            AppLogger.warnTagged("ICON", url + " " + th);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
