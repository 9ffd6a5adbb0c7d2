/*
 * Starts, stops and configures the DLNA, FTP, HTTP, SFTP and SMB server services. Requests arrive
 * through handleServerIntent or autoStartServers, and both store the intent as
 * ManagedService.restartIntent. startServerByType or ThreadUtils.toggleService then does the
 * switching. buildServerIntent creates the broadcast that handleServerIntent later reads. An
 * instance holds one server's settings, which loadServerConfig fills from saved preferences.
 * preparePrivilegedPort, closePrivilegedPort and updateServerTile read serverType and port, which
 * stay 0 until loadServerConfig sets them. Type indexes are the same everywhere: 0 FTP, 1 HTTP, 2
 * SFTP, 3 SMB, 4 DLNA.
 */
package libs;

import com.fenbemex.AppImpl;

import android.content.ComponentName;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.fenbemex.BroadcastReceiver;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.services.DLNAServerService;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;
import com.fenbemex.services.SFTPServerService;
import com.fenbemex.services.SMBServerService;
import com.fenbemex.services.TileServiceFTP;
import com.fenbemex.services.TileServiceHTTP;
import com.fenbemex.services.TileServiceSFTP;
import com.fenbemex.services.TileServiceSMB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ServerManager {
    /**
     * autoStartServers visits the services in this order, and its loop bound of 5 equals this
     * array's length.
     */
    public static final Class[] SERVER_SERVICES = {DLNAServerService.class, FTPServerService.class, HTTPServerService.class, SFTPServerService.class, SMBServerService.class};
    public ArrayList allowedIps;
    public boolean allowTls13;
    public java.lang.String authType;
    public java.lang.String[] customKey;
    public java.lang.String ip;
    public java.lang.String ipName;
    /**
     * True when loadServerConfig matched the saved ip, or the saved ip_name, against a current
     * address.
     */
    public boolean ipMatched;
    public int port;
    public boolean qrCodeEnabled;
    public java.lang.String pasvIp;
    public int pasvPort;
    public int serverType;
    public boolean sslMode;
    public int timeout;
    public boolean tls;

    /**
     * The same intent object that is stored gets the "on"="yes" extra, so the stored restart
     * intent carries it as well.
     */
    public static void autoStartServers(android.content.Intent intent) {
        ManagedService.restartIntent = intent;
        intent.putExtra("on", "yes");
        for (int i2 = 0; i2 < 5; i2++) {
            Class cls = SERVER_SERVICES[i2];
            int i3 = 0;
            // Each branch checks its own server's start_on_boot pref, with DLNA read from index 4.
            // It sets i3 to that server's toggle code only if the server is not running. Otherwise
            // i3 stays 0 and the toggle is skipped.
            if (DLNAServerService.class == cls && "true".equalsIgnoreCase(ConfigServerActivity.loadPref(4, "start_on_boot"))) {
                if (!ServerWidgetHelper.isDlnaRunning()) {
                    i3 = 132467;
                }
            } else if (FTPServerService.class == cls && "true".equalsIgnoreCase(ConfigServerActivity.loadPref(0, "start_on_boot"))) {
                if (!ServerWidgetHelper.isFtpRunning()) {
                    i3 = 132465;
                }
            } else if (HTTPServerService.class == cls && "true".equalsIgnoreCase(ConfigServerActivity.loadPref(1, "start_on_boot"))) {
                if (!HttpServerWidget.isRunning()) {
                    i3 = 132466;
                }
            } else if (SFTPServerService.class == cls && "true".equalsIgnoreCase(ConfigServerActivity.loadPref(2, "start_on_boot"))) {
                if (!SftpServerWidget.isReady()) {
                    i3 = 132469;
                }
            } else if (SMBServerService.class == cls) {
                if ("true".equalsIgnoreCase(ConfigServerActivity.loadPref(3, "start_on_boot")) && !ServerWidgetHelper.isSmbRunning()) {
                    i3 = 132472;
                }
            } else if (ConfigServerActivity.editing) {
            }
            if (i3 != 0) {
                // Called with mode 2, a null path and false, unlike startServerByType, which
                // passes mode 0.
                ThreadUtils.toggleService(i3, 2, cls, null, false);
            }
        }
    }

    /**
     * Builds an explicit broadcast limited to this app's package. Its path is always "", which
     * handleServerIntent keeps empty. With a null bool no "on" extra is added, and
     * handleServerIntent then treats the intent as a toggle.
     */
    public static android.content.Intent buildServerIntent(android.content.Context context, Boolean bool, java.lang.String str) {
        android.content.Intent intent = new android.content.Intent(context, BroadcastReceiver.class);
        intent.setPackage(AppUtils4.packageName());
        intent.setAction("com.fenbemex.ACTION_SERVER");
        intent.putExtra("path", "");
        intent.putExtra("type", str);
        if (bool != null) {
            intent.putExtra("on", bool.booleanValue() ? "0" : "1");
        }
        return intent;
    }

    public static void handleServerIntent(android.content.Intent intent) {
        ManagedService.restartIntent = intent;
        java.lang.String stringExtra = intent.getStringExtra("path");
        java.lang.String str = "";
        // Only a non-empty path gets a leading slash; a missing or empty path stays "".
        if (!StringUtils2.isEmpty(stringExtra)) {
            str = StringUtils2.ensureLeadingSlash(stringExtra);
        }
        // Prepending "" turns a missing type into "null", which matches no branch, so the intent
        // does nothing.
        java.lang.String trim = ("" + intent.getStringExtra("type")).trim();
        java.lang.String stringExtra2 = intent.getStringExtra("on");
        // An "on" stored as a boolean true becomes "1". A boolean false leaves the value null, so
        // it acts as a toggle, not an off request.
        if (stringExtra2 == null && intent.getBooleanExtra("on", false)) {
            stringExtra2 = "1";
        }
        // z means "turn on" ("true", "1" or "yes" in any case). z2 means any other non-null value.
        // Example: "yes" gives z true, z2 false; "off" gives z false, z2 true; null gives both
        // false.
        boolean z = "true".equalsIgnoreCase(stringExtra2) || "1".equals(stringExtra2) || "yes".equalsIgnoreCase(stringExtra2);
        boolean z2 = (stringExtra2 == null || z) ? false : true;
        AppLogger.debugTagged("SERV", "Type: " + trim + " Path: " + str + " On: " + stringExtra2);
        if ("dlna".equalsIgnoreCase(trim)) {
            boolean isDlnaRunning = ServerWidgetHelper.isDlnaRunning();
            // The server is already in the requested state, so nothing is switched.
            if ((z && isDlnaRunning) || (z2 && !isDlnaRunning)) {
                return;
            }
            // After the early return, the flag always equals the current running state. Example:
            // "on"="yes" with DLNA stopped passes !z = false. A null "on" with DLNA running passes
            // true.
            startServerByType(trim, str, stringExtra2 == null ? isDlnaRunning : !z);
        } else if ("ftp".equalsIgnoreCase(trim)) {
            boolean isFtpRunning = ServerWidgetHelper.isFtpRunning();
            if ((z && isFtpRunning) || (z2 && !isFtpRunning)) {
                return;
            }
            startServerByType(trim, str, stringExtra2 == null ? isFtpRunning : !z);
        } else if ("http".equalsIgnoreCase(trim)) {
            boolean isRunning = HttpServerWidget.isRunning();
            if ((z && isRunning) || (z2 && !isRunning)) {
                return;
            }
            startServerByType(trim, str, stringExtra2 == null ? isRunning : !z);
        } else if ("sftp".equalsIgnoreCase(trim)) {
            boolean isReady = SftpServerWidget.isReady();
            if ((z && isReady) || (z2 && !isReady)) {
                return;
            }
            startServerByType(trim, str, stringExtra2 == null ? isReady : !z);
        } else if ("smb".equalsIgnoreCase(trim)) {
            boolean isSmbRunning = ServerWidgetHelper.isSmbRunning();
            if ((z && isSmbRunning) || (z2 && !isSmbRunning)) {
                return;
            }
            startServerByType(trim, str, stringExtra2 == null ? isSmbRunning : !z);
        }
    }

    /**
     * Each begin here is matched by the end calls in logServerDebug.
     */
    public static void logServerMessage(java.lang.String str) {
        TraceLog.beginSection(str);
        TraceLog.beginTrace(str);
    }

    /**
     * Ends in the same order logServerMessage began: section first, then trace.
     */
    public static void logServerDebug(java.lang.String str) {
        TraceLog.endSection(str);
        TraceLog.endTrace(str);
    }

    /**
     * Deletes the TCP accept rule for the configured port when the port is 1 to 1023, low ports
     * are not otherwise allowed and root is available. A failure is logged, not thrown.
     */
    public final void closePrivilegedPort() {
        int i3 = this.port;
        if (i3 > 0 && i3 < 1024 && !DeviceInfo.isLowPortAllowed() && RootAccess.getInstance().isRooted()) {
            try {
                RootAccess rootAccess = RootAccess.getInstance();
                rootAccess.execute("iptables -D INPUT -p tcp --dport " + this.port + " -j ACCEPT");
                AppLogger.infoFormat("SERV", "PORT", "Privileged port " + this.port + " closed.");
            } catch (Exception unused) {
                AppLogger.errorTagged("SERV", "Failed to close privileged port " + this.port);
            }
        }
    }

    public final void loadServerConfig(int i2) {
        this.serverType = i2;
        this.timeout = AppUtils4.parseIntOr(0, ConfigServerActivity.loadPref(i2, "timeout"));
        boolean z = true;
        // SFTP (type 2) always has tls set to true, whatever the saved pref says.
        this.tls = i2 == 2 ? true : "true".equalsIgnoreCase(ConfigServerActivity.loadPref(i2, "tls"));
        this.port = ConfigServerActivity.getPort(i2);
        this.customKey = ConfigServerActivity.parseSavedState(ConfigServerActivity.loadPref(i2, "custom_key"));
        this.allowedIps = ConfigServerActivity.loadAccounts(i2);
        this.sslMode = "1".equalsIgnoreCase(ConfigServerActivity.loadPref(i2, "ssl_mode"));
        this.ip = ConfigServerActivity.loadPref(i2, "ip");
        this.ipName = ConfigServerActivity.loadPref(i2, "ip_name");
        // An auth value of "2" selects digest; any other value, or none, gives basic.
        this.authType = "2".equals(ConfigServerActivity.loadPref(i2, "auth")) ? "digest" : "basic";
        this.pasvIp = ConfigServerActivity.loadPref(i2, "pasv_ip");
        java.lang.String Post = ConfigServerActivity.loadPref(i2, "pasv_port");
        // Only FTP (type 0) gets a default passive port of 30000 when none is saved; other types
        // receive the fallback of -1.
        if (StringUtils2.isEmpty(Post) && i2 == 0) {
            Post = "30000";
        }
        this.pasvPort = AppUtils4.parseIntOr(-1, Post);
        this.allowTls13 = "true".equalsIgnoreCase(ConfigServerActivity.loadPref(i2, "allowtls13"));
        // Enabled unless the pref is "false" in any case, so a missing pref means enabled.
        this.qrCodeEnabled = !"false".equalsIgnoreCase(ConfigServerActivity.loadPref(i2, "qrcode"));
        LinkedHashMap addresses = AddressParser.getAddresses();
        // The saved ip is kept only if it is non-empty and is a key of the current address map.
        if (StringUtils2.isEmpty(this.ip) || !addresses.containsKey(this.ip)) {
            z = false;
        }
        this.ipMatched = z;
        if (!z) {
            // The assignment inside the condition sets ipMatched to whether ip_name appears among
            // the address values.
            if (!StringUtils2.isEmpty(this.ipName) && (this.ipMatched = addresses.containsValue(this.ipName))) {
                java.lang.String str = this.ipName;
                java.lang.Object key = null;
                Iterator it = addresses.entrySet().iterator();
                while (true) {
                    if (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        // The first entry whose value equals ip_name supplies the ip.
                        if (DeviceInfo.safeEquals(str, entry.getValue())) {
                            key = entry.getKey();
                            break;
                        }
                    } else {
                        break;
                    }
                }
                this.ip = (java.lang.String) key;
            }
            // Falls back to the first address when neither ip nor ip_name matched, or when the
            // matched key is empty.
            if (!this.ipMatched || StringUtils2.isEmpty(this.ip)) {
                // This needs a non-empty address map; next() on an empty one throws
                // NoSuchElementException.
                this.ip = (java.lang.String) addresses.keySet().iterator().next();
            }
        }
    }

    /**
     * Does two separate jobs. First it opens a low port through a root shell when the port is a
     * type's standard port. Then it sets each entry's displayName from the intent's path or the
     * entry's own value.
     */
    public final void preparePrivilegedPort(android.content.Intent intent, java.lang.String str, ArrayList arrayList) {
        java.lang.String str2;
        int i2 = this.port;
        if (i2 < 1024 && !DeviceInfo.isLowPortAllowed()) {
            int type = this.serverType;
            boolean privileged;
            // Only standard ports count: FTP 21 or 990, HTTP 80 or 443, SFTP 22, SMB 445. DLNA
            // never qualifies, and an unknown type qualifies for any port under 1024.
            if (type == 0) {
                privileged = i2 == 21 || i2 == 990;
            } else if (type == 1) {
                privileged = i2 == 80 || i2 == 443;
            } else if (type == 2) {
                privileged = i2 == 22;
            } else if (type == 3) {
                privileged = i2 == 445;
            } else {
                privileged = type != 4;
            }
            if (privileged && RootAccess.getInstance().isRooted()) {
                try {
                    java.lang.String rule = "iptables -I INPUT -p tcp --dport " + i2 + " -j ACCEPT";
                    // SMB on 445 also opens the NetBIOS name service port
                    java.lang.String commands = "sysctl -w net.ipv4.ip_unprivileged_port_start=0\n"
                            .concat(this.serverType == 3 && i2 == 445
                            ? rule.concat("\niptables -I INPUT -p udp --dport 137 -j ACCEPT") : rule);
                    // One root command string first sets the unprivileged port start to 0, then
                    // inserts the iptables rule or rules.
                    RootAccess.getInstance().execute(commands);
                    AppLogger.infoFormat("SERV", "PORT", "Privileged port setup successful: " + i2);
                } catch (Exception e) {
                    AppLogger.errorWithTrace("SERV", "Failed to prepare for privileged port " + i2, StringUtils2.stackTrace(e));
                }
            }
        }
        java.lang.String str3 = intent.getStringExtra("path");
        if (!StringUtils2.isEmpty(str3)) {
            try {
                // indexOf(47) finds the first '/'. If str's tail from there starts with the intent
                // path's tail, the intent path is dropped. If either string has no '/',
                // substring(-1) throws, the catch runs, and the path is kept.
                if (str.substring(str.indexOf(47)).startsWith(str3.substring(str3.indexOf(47)))) {
                    str3 = null;
                }
            } catch (Throwable th) {
            }
        }
        // With a single entry and no usable path, that entry's own displayName, or else the
        // external path, becomes the path.
        if (arrayList.size() == 1 && StringUtils2.isEmpty(str3)) {
            str3 = ((FileEntry3) arrayList.get(0)).displayName;
            if (StringUtils2.isEmpty(str3)) {
                str3 = VolumeRegistry.getExternalPath();
            }
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FileEntry3 fileEntry3 = (FileEntry3) it.next();
            // An entry takes the path only if it is not hidden and its volume is the same item as
            // the path's volume. Otherwise it keeps its displayName, or gets the external path
            // when that is empty. Example: a hidden entry with an empty name ends up with the
            // external path.
            if (fileEntry3.hidden || StringUtils2.isEmpty(str3) || !VolumeRegistry.sameItem(AppImpl.volumeRegistry.createVolume(str3, false), AppImpl.volumeRegistry.createVolume(fileEntry3.displayName, false))) {
                str2 = StringUtils2.isEmpty(fileEntry3.displayName) ? VolumeRegistry.getExternalPath() : fileEntry3.displayName;
            } else {
                str2 = str3;
            }
            fileEntry3.displayName = str2;
        }
    }

    public static void startServerByType(java.lang.String str, java.lang.String str2, boolean z) {
        // Matching ignores case; an unknown type does nothing.
        switch (str.toLowerCase(java.util.Locale.ROOT)) {
            case "ftp":
                ThreadUtils.toggleService(132465, 0, FTPServerService.class, str2, z);
                return;
            case "smb":
                ThreadUtils.toggleService(132472, 0, SMBServerService.class, str2, z);
                return;
            case "dlna":
                ThreadUtils.toggleService(132467, 0, DLNAServerService.class, str2, z);
                return;
            case "http":
                ThreadUtils.toggleService(132466, 0, HTTPServerService.class, str2, z);
                return;
            case "sftp":
                ThreadUtils.toggleService(132469, 0, SFTPServerService.class, str2, z);
                return;
            default:
                return;
        }
    }

    public final void updateServerTile(boolean z) {
        Class cls;
        Tile tile = null;
        if (DeviceInfo.supportsTiles()) {
            int i2 = this.serverType;
            // Picks the tile class for the type; for type 4, AbstractPacket.class is used, for
            // which no tile is looked up below.
            if (i2 == 0) {
                cls = TileServiceFTP.class;
            } else if (i2 == 1) {
                cls = TileServiceHTTP.class;
            } else if (i2 != 2) {
                if (i2 == 3) {
                    cls = TileServiceSMB.class;
                } else if (i2 != 4) {
                    cls = null;
                } else {
                    cls = AbstractPacket.class;
                }
            } else {
                cls = TileServiceSFTP.class;
            }
            android.graphics.drawable.Icon icon = ServerTileService.icon;
            if (cls == TileServiceFTP.class) {
                tile = TileServiceFTP.tile;
            } else if (cls == TileServiceHTTP.class) {
                tile = TileServiceHTTP.tile;
            } else if (cls == TileServiceSFTP.class) {
                tile = TileServiceSFTP.tile;
            } else if (cls == TileServiceSMB.class) {
                tile = TileServiceSMB.tile;
            }
            // With no tile instance, the system is asked to bind the tile service for listening,
            // and any failure is ignored.
            if (tile == null) {
                try {
                    TileService.requestListeningState(AppUtils4.appContext, new ComponentName(AppUtils4.appContext, cls));
                } catch (Throwable unused) {
                }
            } else {
                // Passes 2 when z is true and 1 otherwise; these equal Tile.STATE_ACTIVE and
                // Tile.STATE_INACTIVE.
                ServerTileService.applyTileState(tile, !z ? 1 : 2);
            }
        }
    }
}
