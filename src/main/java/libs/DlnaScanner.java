/*
 * Discovers UPnP devices on the local network with SSDP. scan sends one M-SEARCH to the multicast
 * group and reads replies until a receive times out, the thread is interrupted or a packet has no
 * data. For each new LOCATION it fetches the device description and passes the parsed fields to a
 * callback. extractTag pulls single element values out of that XML, and pickIconUrl chooses an
 * icon. run calls scan with a ChromeCallback, searching for media renderers in "http" mode and
 * media servers otherwise, and then reports completion to the result sink.
 */
package libs;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DlnaScanner extends Scanner2 {
    /**
     * Flag 32 is Pattern.DOTALL, so an icon block that spans several lines still matches. The lazy
     * .*? stops at the first closing tag, so each icon is matched on its own.
     */
    public static final Pattern ICON_PATTERN = Pattern.compile("<icon>(.*?)</icon>", 32);
    public final boolean isHttp;
    public final java.lang.String mode;

    public DlnaScanner(ResultSink resultSink, java.lang.String mode) {
        super(resultSink);
        this.mode = mode;
        this.isHttp = mode.equalsIgnoreCase("http");
    }

    /**
     * Returns the text between the first '>' after the first occurrence of tag and the next '<',
     * or "" when tag is absent or any step throws. For "<width>48</width>" and "width": tag at 1,
     * '>' at 6, start 7, '<' at 9, result "48". This is a plain substring search and only the
     * first occurrence counts.
     */
    public static java.lang.String extractTag(java.lang.String text, java.lang.String tag) {
        try {
            if (text.contains(tag)) {
                int start = text.indexOf(62, text.indexOf(tag)) + 1;
                return text.substring(start, text.indexOf(60, start));
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Picks the icon with the largest width times height inside iconList, preferring image/png on
     * a tie. Returns its URL, prefixed with baseUrl when it starts with '/'. Returns null when
     * there is no list, no icon with a url, or parsing fails.
     */
    public static java.lang.String pickIconUrl(java.lang.String xml, java.lang.String baseUrl) {
        try {
            int listStart = xml.indexOf("<iconList>");
            // Starting at -1 lets the first icon with a numeric size win, even if its area is 0.
            int bestArea = -1;
            if (listStart != -1) {
                int listEnd = xml.indexOf("</iconList>", listStart);
                if (listEnd != -1) {
                    Matcher matcher = ICON_PATTERN.matcher(xml.substring(listStart, listEnd));
                    boolean bestIsPng = false;
                    java.lang.String bestUrl = null;
                    while (matcher.find()) {
                        java.lang.String icon = matcher.group(1);
                        if (icon == null) {
                            continue;
                        }
                        java.lang.String url = extractTag(icon, "url");
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                        try {
                            int width = Integer.parseInt(extractTag(icon, "width"));
                            int height = Integer.parseInt(extractTag(icon, "height"));
                            java.lang.String mimeType = extractTag(icon, "mimetype");
                            int area = width * height;
                            boolean isPng = "image/png".equalsIgnoreCase(mimeType);
                            // Prefer the largest icon, and PNG among icons of the same size
                            if (area > bestArea) {
                                bestIsPng = isPng;
                                bestUrl = url;
                                bestArea = area;
                                continue;
                            }
                            // A PNG replaces only a non-PNG of equal area; a later same-size
                            // non-PNG never replaces a PNG. Example: 48x48 jpeg, then 120x120 jpeg
                            // (area 14400 wins), then 120x120 png replaces it here.
                            if (area == bestArea && isPng && !bestIsPng) {
                                bestUrl = url;
                                bestIsPng = true;
                            }
                        } catch (NumberFormatException e) {
                            // A missing or non-numeric width or height makes parseInt throw. Such
                            // an icon is kept only as a fallback when nothing has been chosen yet.
                            // bestArea stays -1, so any later icon with a real size replaces it.
                            if (bestUrl == null) {
                                bestUrl = url;
                            }
                        }
                    }
                    if (bestUrl != null) {
                        java.lang.String trimmed = bestUrl.trim();
                        return trimmed.startsWith("/") ? baseUrl + trimmed : trimmed;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Blocks the calling thread for the whole scan and calls callback.test once per new matching
     * device. tag is used only as the log tag, and dial takes precedence over renderer when
     * choosing the search target.
     */
    public static void scan(VarargsPredicate callback, java.lang.String tag, boolean dial, boolean renderer) {
        Thread threadCurrentThread = Thread.currentThread();
        WifiManager.MulticastLock multicastLock = null;
        NetworkInterface networkInterface = null;
        InetAddress inetAddress = null;
        MulticastSocket multicastSocket = null;
        try {
            if (DeviceInfo.hasWifi()) {
                try {
                    WifiManager wifiManager = (WifiManager) AppUtils4.appContext.getSystemService("wifi");
                    multicastLock = wifiManager.createMulticastLock("DlnaScannerLock");
                    // Because the lock is not reference counted, the single release in finally
                    // frees it.
                    multicastLock.setReferenceCounted(false);
                    multicastLock.acquire();
                } catch (Throwable ignored) {
                }
            }
            inetAddress = InetAddress.getByName("239.255.255.250");
            java.lang.String searchTarget = dial ? "urn:dial-multiscreen-org:service:dial:1" : renderer ? "urn:schemas-upnp-org:device:MediaRenderer:1" : "urn:schemas-upnp-org:device:MediaServer:1";
            Locale locale = Locale.ROOT;
            // SSDP discovery request
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST:239.255.255.250:1900\r\nMAN:\"ssdp:discover\"\r\nMX:3\r\nST:" + searchTarget + "\r\n\r\n").getBytes();
            multicastSocket = new MulticastSocket(0);
            multicastSocket.setReuseAddress(true);
            multicastSocket.setReceiveBufferSize(2048);
            multicastSocket.setBroadcast(true);
            // Binds multicast to the interface that holds the device's local IP. If the
            // interface-specific join fails, it falls back to a plain join; other errors here are
            // ignored.
            try {
                java.lang.String localAddress = AppUtils3.getLocalIpAddress();
                if (localAddress != null) {
                    networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(localAddress));
                    if (networkInterface != null) {
                        multicastSocket.setNetworkInterface(networkInterface);
                        try {
                            multicastSocket.joinGroup(new InetSocketAddress(inetAddress, 1900), networkInterface);
                        } catch (Throwable th) {
                            multicastSocket.joinGroup(inetAddress);
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            // Joins on the default interface whenever no interface was found above.
            if (networkInterface == null) {
                multicastSocket.joinGroup(inetAddress);
            }
            multicastSocket.send(new DatagramPacket(request, request.length, inetAddress, 1900));
            // The timeout applies to each receive. The SocketTimeoutException is raised outside
            // the per-packet try, so 5 seconds of silence ends the loop through the outer catch,
            // which logs it.
            multicastSocket.setSoTimeout(5000);
            DatagramPacket datagramPacket = new DatagramPacket(new byte[2048], 2048);
            // Holds LOCATION URLs already handled, so a device that replies several times is
            // fetched and reported only once per scan.
            HashSet hashSet = new HashSet();
            while (!threadCurrentThread.isInterrupted()) {
                // receive shrinks the packet to the last reply; a longer one must not be cut.
                datagramPacket.setLength(2048);
                multicastSocket.receive(datagramPacket);
                try {
                    byte[] data = datagramPacket.getData();
                    if (data == null || data.length == 0) {
                        break;
                    }
                    java.lang.String response = new java.lang.String(data, 0, datagramPacket.getLength());
                    java.lang.String location;
                    if (!StringUtils2.isEmpty(response)) {
                        try {
                            // The header name is matched case-insensitively, and 9 is the length
                            // of "location:". The value runs to the next CR (13), else LF (10),
                            // else the end of the text, and is then trimmed.
                            int headerIndex = response.toLowerCase(Locale.US).indexOf("location:");
                            if (headerIndex >= 0) {
                                int start = headerIndex + 9;
                                int end = response.indexOf(13, start);
                                if (end == -1) {
                                    end = response.indexOf(10, start);
                                }
                                location = response.substring(start, end == -1 ? response.length() : end).trim();
                            } else {
                                location = "";
                            }
                        } catch (Throwable th) {
                            location = "";
                        }
                    } else {
                        location = "";
                    }
                    if (!TextUtils.isEmpty(location) && !hashSet.contains(location)) {
                        hashSet.add(location);
                        URLConnection connection = new URL(location).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        try {
                            // Reading stops at the first empty line or at end of stream, when
                            // readLine returns null. Lines are joined without separators, so
                            // extractTag sees one unbroken string.
                            while (true) {
                                java.lang.String line = bufferedReader.readLine();
                                if (TextUtils.isEmpty(line)) {
                                    break;
                                }
                                sb.append(line);
                            }
                        } finally {
                            IoUtils.closeQuietly(bufferedReader);
                        }
                        java.lang.String description = sb.toString();
                        // InetAddress.toString puts a '/' before the literal address. Removing it
                        // gives the address passed on, which is also hashed as the device id.
                        java.lang.String hostAddress = ("" + datagramPacket.getAddress()).replace("/", "");
                        java.lang.String deviceType = extractTag(description, "deviceType");
                        java.lang.String expectedType = dial ? "urn:dial-multiscreen-org:service:dial:1" : renderer ? "urn:schemas-upnp-org:device:MediaRenderer:1" : "urn:schemas-upnp-org:device:MediaServer:1";
                        // DIAL scans accept every description; other scans require deviceType to
                        // equal the searched type, ignoring case.
                        if (dial || deviceType.equalsIgnoreCase(expectedType)) {
                            java.lang.String friendlyName = extractTag(description, "friendlyName");
                            java.lang.String modelName = extractTag(description, "modelName");
                            java.lang.String modelUrl = extractTag(description, "modelURL");
                            java.lang.String manufacturer = extractTag(description, "manufacturer");
                            java.lang.String manufacturerUrl = extractTag(description, "manufacturerURL");
                            java.lang.String modelDescription = extractTag(description, "modelDescription");
                            // The LOCATION URL with its path cleared; it resolves root-relative
                            // icon URLs and is also passed to the callback.
                            java.lang.String baseUrl = IoUtils.parseUri(location).buildUpon().path("").build().toString();
                            java.lang.String iconUrl = pickIconUrl(description, baseUrl);
                            // Arguments arrive in this order: id, address, friendly name, base
                            // URL, model name, model URL, manufacturer, manufacturer URL, model
                            // description, icon URL. Missing tags arrive as "" and a missing icon
                            // as null.
                            callback.test(StringUtils2.hashString(hostAddress), hostAddress, friendlyName, baseUrl, modelName, modelUrl, manufacturer, manufacturerUrl, modelDescription, iconUrl);
                        }
                    }
                } catch (Throwable th) {
                    AppLogger.errorTagged(tag, StringUtils2.throwableToString(th));
                }
            }
        } catch (Throwable th) {
            AppLogger.errorTagged(tag, StringUtils2.throwableToString(th));
        } finally {
            try {
                if (multicastLock != null && multicastLock.isHeld()) {
                    multicastLock.release();
                }
            } catch (Throwable ignored) {
            }
            if (multicastSocket != null && inetAddress != null) {
                try {
                    multicastSocket.leaveGroup(inetAddress);
                } catch (Throwable ignored) {
                }
            }
            IoUtils.closeQuietly(multicastSocket);
        }
    }

    @Override
    public final void run() {
        VarargsPredicate callback = new ChromeCallback(this, (byte) 3);
        java.lang.String scannerName = getScannerName();
        // dial is false here, so isHttp alone chooses MediaRenderer over MediaServer. The scan
        // runs synchronously, so onFinished follows the last reported device.
        scan(callback, scannerName, false, this.isHttp);
        resultSink.onFinished(this);
    }

    @Override
    public final java.lang.String getScannerName() {
        return this.isHttp ? "Dlna_cast_Scanner" : "Dlna_client_Scanner";
    }
}
