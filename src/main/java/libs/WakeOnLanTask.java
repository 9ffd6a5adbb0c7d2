/*
 * Runs one of three jobs on a string argument, chosen by mode. Mode 0 resets the encryption
 * checker for it. Mode 1 sends a Wake-on-LAN packet for the entry at that path. Any other mode
 * opens the metadata dialog for it. In mode 1, each failed check logs a reason and ends the run.
 */
package libs;

import com.fenbemex.AppImpl;

public final class WakeOnLanTask implements Runnable {
    public final java.lang.String argument;
    public final byte mode;

    public WakeOnLanTask(byte b, java.lang.String str) {
        this.mode = b;
        this.argument = str;
    }

    @Override
    public final void run() {
        java.lang.String str = this.argument;
        switch (this.mode) {
            case 0:
                try {
                    // Any failure in the reset is swallowed, so this mode ends quietly.
                    EncryptionChecker.get(str).reset(false);
                    return;
                } catch (Throwable unused) {
                    return;
                }
            case 1:
                FileEntry9 fileEntry9Set = AppImpl.zipHelper.getEntry(14, StringUtils2.resolvePath(str));
                // No entry for the resolved path is logged as a wrong MAC and stops here.
                if (fileEntry9Set == null) {
                    AppLogger.debugTagged("MAGIC_PACKET", "Wrong MAC!");
                    return;
                }
                try {
                    java.lang.String property = fileEntry9Set.getProperty("mac");
                    if (StringUtils2.isEmpty(property)) {
                        AppLogger.debugTagged("MAGIC_PACKET", "No MAC address!");
                        return;
                    }
                    // Hyphens and colons are stripped, so "AA-BB-CC-DD-EE-FF" becomes 12 characters,
                    // and so does a colon-separated MAC.
                    java.lang.String strReplace = property.replace("-", "").replace(":", "").trim();
                    // Anything but exactly 12 characters after stripping is rejected; an
                    // 11-character value, for example, fails here.
                    if (strReplace.trim().length() != 12) {
                        AppLogger.debugTagged("MAGIC_PACKET", "Wrong MAC address length!");
                        return;
                    }
                    property = fileEntry9Set.getProperty("wol");
                    // A missing or blank wol property uses the local address with its last part
                    // replaced, so a.b.c.d becomes a.b.c.255.
                    if (property == null || "".equals(property.trim())) {
                        java.lang.String strF = AddressParser.getLocalIp();
                        if (strF == null) {
                            AppLogger.debugTagged("MAGIC_PACKET", "No IP!");
                            return;
                        }
                        // Fall back to the broadcast address of the local subnet
                        property = strF.substring(0, strF.lastIndexOf(".")) + ".255";
                    }
                    // The IP is taken from the wol text, which may also carry a port after a
                    // colon.
                    java.lang.String strL = AddressParser.extractIp(property);
                    if (strL == null) {
                        AppLogger.debugTagged("MAGIC_PACKET", "Wrong IP!");
                        return;
                    }
                    int iParseIntOr;
                    try {
                        // The port is the text after the last colon, so host:9 gives 9; with no
                        // colon, the text 7 is parsed.
                        int iLastIndexOf = property.trim().lastIndexOf(":");
                        iParseIntOr = AppUtils4.parseIntOr(-1, iLastIndexOf >= 0 ? property.trim().substring(iLastIndexOf + 1) : "7");
                    } catch (Throwable unused2) {
                        AppLogger.debugTagged("MAGIC_PACKET", "Wrong PORT!");
                        return;
                    }
                    // The normalized MAC, the port and the IP are sent, and the same text is then
                    // logged and shown as a toast.
                    java.lang.String strB = AddressParser.normalizeMac(strReplace.trim());
                    AppUtils.sendWakeOnLan(strB, iParseIntOr, strL);
                    java.lang.String str2 = "\nMAC: " + strB + "IP: " + strL + ":" + iParseIntOr;
                    AppLogger.debugTagged("MAGIC_PACKET", str2);
                    ToastUtils.show(str2);
                    return;
                } catch (Throwable th) {
                    // Any other failure while reading properties or sending is logged with the
                    // error message.
                    AppLogger.errorTagged("MAGIC_PACKET", "Failed to send Wake-on-LAN packet:" + StringUtils2.errorMessage(th));
                    return;
                }
            default:
                MediaMetadataHelper.showMetadataDialog(str);
                return;
        }
    }
}
