/*
 * Probes one address for one protocol prefix (smb, ftp, sftp or http) and reports a found server
 * as a ListEntry to the ResultSink. run() counts the task in ScanState.activeTasks around
 * probeHost(). probeHost() first checks reachability. For SMB it tries a NetBIOS node-status
 * query, and for this device's own address it builds the URL from the app's running server
 * settings. Otherwise, unless ScanState.quickScan is set, it tries candidate ports until one
 * answers. It then settles on a display name, and any failure ends the probe with no report.
 */
package libs;

import com.fenbemex.activities.ConfigServerActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public final class HostScanTask implements Runnable {
    /**
     * The host being probed; reportNetbiosHost() also reads it directly.
     */
    public final String address;
    public final ScanState scanState;
    /**
     * Prefix placed directly before the address to form the default URL, and tested with
     * startsWith to pick the protocol branch.
     */
    public final String protocol;
    /**
     * This device's address. When the probed host matches it, the entry describes the app's own
     * server and is named after the device.
     */
    public final String localAddress;
    public final ResultSink resultSink;

    public HostScanTask(String str, String str2, String str3, ScanState state, ResultSink sink) {
        this.address = str;
        this.protocol = str2;
        this.localAddress = str3;
        this.scanState = state;
        this.resultSink = sink;
    }

    public final void probeHost(String str) {
        InetAddress byName;
        boolean z;
        try {
            byName = InetAddress.getByName(str);
            Pattern pattern = AddressParser.PATTERN;
            // Waits up to 5000 ms. SMB hosts that don't answer also get a 1000 ms TCP connect to
            // port 445, and a successful connect counts as reachable.
            z = byName.isReachable(5000);
            if (!z && this.protocol.startsWith("smb")) {
                // Hosts may not answer pings; try the SMB port directly
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(byName, 445), 1000);
                    z = true;
                } catch (Throwable connectError) {
                } finally {
                    try {
                        socket.close();
                    } catch (Throwable closeError) {
                    }
                }
            }
        } catch (Throwable th) {
            // A failed lookup or reachability check ends the probe silently.
            return;
        }
        try {
            // Only reachable hosts given as IP addresses are reported.
            if (z && !StringUtils2.isEmpty(str) && AddressParser.isIpAddress(str)) {
                if (this.protocol.startsWith("smb")) {
                    try {
                        // If the NetBIOS query throws, the generic path below runs instead. If it
                        // returns normally but finds no names, nothing is reported.
                        reportNetbiosHost();
                        return;
                    } catch (Throwable th2) {
                    }
                }
                String sb = this.protocol + str;
                String str2 = null;
                if (str.equals(this.localAddress)) {
                    if (this.protocol.startsWith("ftp")) {
                        if (ServerWidgetHelper.isFtpRunning()) {
                            str2 = DeviceUtils.getDeviceName();
                            boolean equalsIgnoreCase = "true".equalsIgnoreCase(ConfigServerActivity.loadPref(0, "tls"));
                            boolean equalsIgnoreCase2 = "1".equalsIgnoreCase(ConfigServerActivity.loadPref(0, "ssl_mode"));
                            int port = ConfigServerActivity.getPort(0);
                            // Uses the configured "ip" when it is one of this device's addresses,
                            // otherwise the first local address. With no local addresses, next()
                            // throws and the outer catch drops the host.
                            sb = ConfigServerActivity.loadPref(0, "ip");
                            HashMap addresses = AddressParser.getLocalAddresses();
                            if (!addresses.containsKey(sb)) {
                                sb = (String) addresses.keySet().iterator().next();
                            }
                            sb = (equalsIgnoreCase ? equalsIgnoreCase2 ? "ftpes" : "ftps" : "ftp") + "://" + sb + ":" + port;
                        }
                    } else if (this.protocol.startsWith("sftp")) {
                        if (SftpServerWidget.isReady()) {
                            str2 = DeviceUtils.getDeviceName();
                            int port = ConfigServerActivity.getPort(2);
                            sb = ConfigServerActivity.loadPref(2, "ip");
                            HashMap addresses = AddressParser.getLocalAddresses();
                            if (!addresses.containsKey(sb)) {
                                sb = (String) addresses.keySet().iterator().next();
                            }
                            sb = "sftp://" + sb + ":" + port;
                        }
                    } else if (this.protocol.startsWith("smb")) {
                        if (ServerWidgetHelper.isSmbRunning()) {
                            str2 = DeviceUtils.getDeviceName();
                            int port = ConfigServerActivity.getPort(3);
                            sb = ConfigServerActivity.loadPref(3, "ip");
                            HashMap addresses = AddressParser.getLocalAddresses();
                            if (!addresses.containsKey(sb)) {
                                sb = (String) addresses.keySet().iterator().next();
                            }
                            sb = "smb://" + sb + ":" + port;
                        }
                    } else if (this.protocol.startsWith("http") && HttpServerWidget.isRunning()) {
                        str2 = DeviceUtils.getDeviceName();
                        boolean equalsIgnoreCase3 = "true".equalsIgnoreCase(ConfigServerActivity.loadPref(1, "tls"));
                        "1".equalsIgnoreCase(ConfigServerActivity.loadPref(1, "ssl_mode"));
                        int port = ConfigServerActivity.getPort(1);
                        sb = ConfigServerActivity.loadPref(1, "ip");
                        HashMap addresses = AddressParser.getLocalAddresses();
                        if (!addresses.containsKey(sb)) {
                            sb = (String) addresses.keySet().iterator().next();
                        }
                        sb = (equalsIgnoreCase3 ? "https" : "http") + "://" + sb + (port == (equalsIgnoreCase3 ? 443 : 80) ? "" : ":" + port);
                    }
                }
                // Port probing runs only when no name is known yet and quick scan is off.
                if (StringUtils2.isEmpty(str2) && !ScanState.quickScan) {
                    String[] result;
                    if (this.protocol.startsWith("ftp")) {
                        // The set drops duplicate ports and keeps their order, so the configured
                        // port is tried first and a port repeated among the fallbacks is tried
                        // once.
                        Set<Integer> linkedHashSet = new LinkedHashSet<>();
                        linkedHashSet.add(Integer.valueOf(ConfigServerActivity.getPort(0)));
                        linkedHashSet.add(Integer.valueOf(AppUtils4.parseIntOr(-1, "2121")));
                        linkedHashSet.add(Integer.valueOf(-1));
                        linkedHashSet.add(Integer.valueOf(21));
                        for (Integer port : linkedHashSet) {
                            // The first non-null answer wins: element 0 is the server name and
                            // element 1 is its URL.
                            result = FtpProbe.probe(port.intValue(), str);
                            if (result != null) {
                                str2 = result[0].trim();
                                sb = result[1].trim();
                                break;
                            }
                        }
                    } else if (this.protocol.startsWith("sftp")) {
                        Set<Integer> linkedHashSet2 = new LinkedHashSet<>();
                        linkedHashSet2.add(Integer.valueOf(ConfigServerActivity.getPort(2)));
                        linkedHashSet2.add(Integer.valueOf(AppUtils4.parseIntOr(-1, "2222")));
                        linkedHashSet2.add(Integer.valueOf(22));
                        for (Integer port : linkedHashSet2) {
                            result = SftpProbe.probe(port.intValue(), str);
                            if (result != null) {
                                str2 = result[0].trim();
                                sb = result[1].trim();
                                break;
                            }
                        }
                    } else if (this.protocol.startsWith("smb")) {
                        Set<Integer> linkedHashSet3 = new LinkedHashSet<>();
                        linkedHashSet3.add(Integer.valueOf(ConfigServerActivity.getPort(3)));
                        linkedHashSet3.add(Integer.valueOf(AppUtils4.parseIntOr(-1, RenameKeys.smbPort)));
                        for (Integer port : linkedHashSet3) {
                            BufferedInput bufferedInput = null;
                            try {
                                String str3 = this.protocol + str + ":" + port;
                                // Reads the "/SHARED/MODEL" file from the host on that port.
                                // Non-empty content becomes the name and this URL becomes the
                                // entry's URL.
                                bufferedInput = new BufferedInput(new SmbFileInputStream(new SmbFile(str3 + "/SHARED/MODEL", new NtlmPasswordAuthentication(null))), 8192);
                                String model = ThreadUtils.readString(bufferedInput);
                                if (!StringUtils2.isEmpty(model)) {
                                    // The stream is closed here on success, because the break
                                    // skips the close after the catch.
                                    IoUtils.closeQuietly(bufferedInput);
                                    sb = str3;
                                    str2 = model;
                                    break;
                                }
                            } catch (Throwable th3) {
                            }
                            IoUtils.closeQuietly(bufferedInput);
                        }
                    } else if (this.protocol.startsWith("http")) {
                        Set<Integer> linkedHashSet4 = new LinkedHashSet<>();
                        linkedHashSet4.add(Integer.valueOf(ConfigServerActivity.getPort(1)));
                        linkedHashSet4.add(Integer.valueOf(443));
                        linkedHashSet4.add(Integer.valueOf(81));
                        int parseIntOr = AppUtils4.parseIntOr(-1, "8181");
                        linkedHashSet4.add(Integer.valueOf(parseIntOr));
                        // The value "2" in the "auth" preference selects digest, and any other
                        // value selects basic.
                        String str4 = "2".equals(ConfigServerActivity.loadPref(1, "auth")) ? "digest" : "basic";
                        boolean singlePort = linkedHashSet4.size() == 1;
                        String[] strArr = new String[]{"http", "https"};
                        int length = strArr.length;
                        boolean z2 = false;
                        for (Integer port : linkedHashSet4) {
                            for (int i = 0; i < length; i++) {
                                // Each port is tried with http, then https. The port equal to
                                // parseIntOr is probed with "basic", and every other port with the
                                // mode from the "auth" preference.
                                String[] result2 = ProxyProbe.probe(strArr[i], str, port.intValue(), singlePort || port.intValue() != parseIntOr ? str4 : "basic");
                                if (result2 != null) {
                                    str2 = result2[0].trim();
                                    sb = result2[1].trim();
                                    z2 = true;
                                    break;
                                }
                            }
                            // Ends the port loop too once a scheme has answered.
                            if (z2) {
                                break;
                            }
                        }
                    }
                }
                // The device's own address is always named after the device, even if a probe
                // returned another name.
                if (str.equals(this.localAddress)) {
                    str2 = DeviceUtils.getDeviceName();
                }
                // The last resort is reverse lookup, then the scan's name table, then "UNKNOWN".
                if (StringUtils2.isEmpty(str2)) {
                    str2 = byName.getHostName();
                    // Host name lookup gave back the address itself; try the names collected during the scan
                    if (AddressParser.isIpAddress(str2)) {
                        String str5;
                        synchronized (ScanState.hostNames) {
                            str5 = (String) ScanState.hostNames.get(str2);
                        }
                        str2 = StringUtils2.isEmpty(str5) ? "UNKNOWN" : str5;
                    }
                }
                this.resultSink.onResult(this.scanState, new ListEntry(0, null,
                        (sb.indexOf(":", 7) > 7 ? "✦ " : "") + str2, sb, new Object[]{this.scanState.getData()}), -1);
            }
        } catch (Throwable th5) {
        }
    }

    /**
     * Asks the host for its NetBIOS names and uses the first one, querying it again if it is
     * unresolved. With a MAC address, the entry gets a marked name, an ":445" URL, the MAC and the
     * broadcast address. Without one, it gets the plain name and the prefixed address.
     */
    public final void reportNetbiosHost() throws UnknownHostException {
        NetbiosAddress[] addresses = NetbiosAddress.queryNodeStatus(NetbiosAddress.getByName(this.address, 0, null));
        if (addresses.length > 0) {
            NetbiosAddress nbAddress = addresses[0];
            if (!nbAddress.resolved) {
                NetbiosAddress.queryNodeStatus(nbAddress);
            }
            byte[] bArr = nbAddress.macAddress;
            String str = this.protocol;
            ListEntry item;
            if (bArr != null) {
                String name = "✦ " + nbAddress.getHostName();
                String url = StringUtils.concat(str, this.address, ":445");
                int sdkInt = AppUtils4.sdkInt;
                // Hardware address as lowercase hex
                StringBuilder mac = new StringBuilder();
                for (byte b : bArr) {
                    // Masking after the shift drops sign extension, so byte 0xA3 becomes "a" then
                    // "3".
                    mac.append(Integer.toHexString(b >> 4 & 0xf));
                    mac.append(Integer.toHexString(b & 0xf));
                }
                item = new ListEntry(0, null, name, url,
                        new Object[]{mac.toString(), this.address.substring(0, this.address.lastIndexOf(".")).concat(".255")});
            } else {
                item = new ListEntry(0, null, nbAddress.getHostName(), str.concat(this.address), new Object[]{this.scanState.getData()});
            }
            this.resultSink.onResult(this.scanState, item, -1);
        }
    }

    @Override
    public final void run() {
        // The counter shows how many probes are in flight. Because every throwable is caught, the
        // decrement always runs.
        ScanState.activeTasks.incrementAndGet();
        try {
            probeHost(this.address);
        } catch (Throwable th) {
        }
        ScanState.activeTasks.decrementAndGet();
    }
}
