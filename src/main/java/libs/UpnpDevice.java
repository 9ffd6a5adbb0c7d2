package libs;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.net.URLConnection;

/**
 * A UPnP device from its description document: root is the document's root element and node its
 * "device" element. A device found on the network keeps the SSDP message that announced it; a
 * device served by this app answers SSDP searches (handleSearch) and announces itself again and
 * again while started (refresh, through a JitterTask) until stop says goodbye.
 */
public final class UpnpDevice {
    public static final String SSDP_ADDRESS = "239.255.255.250";
    public static final int SSDP_PORT = 1900;
    public final XmlElement root;
    public final XmlElement node;
    /** The device element itself: its children hold friendlyName, modelName, manufacturerURL... */
    public final XmlElement info;
    public SsdpMessage ssdpMessage;
    /** The description URL of a device served by this app. */
    public String location = "";
    /** Seconds an announcement stays valid (SSDP max-age). */
    public long leaseTime = 1800;
    public JitterTask announcer;

    public UpnpDevice(XmlElement root, XmlElement node) {
        this.root = root;
        this.node = node;
        this.info = node;
    }

    public final void setSsdpMessage(SsdpMessage message) {
        this.ssdpMessage = message;
    }

    /** The LOCATION of the announcing message, else the location this app serves it at. */
    public final String getLocation() {
        if (ssdpMessage != null) {
            String loc = ssdpMessage.getLocation();
            if (loc != null && loc.length() > 0) {
                return loc;
            }
        }
        return location;
    }

    public final String getDeviceType() {
        return node.getChildValue("deviceType");
    }

    public final String getUdn() {
        return node.getChildValue("UDN");
    }

    /** The URLBase of the description document, "" when it has none. */
    public final String getUrlBase() {
        return root.getChildValue("URLBase");
    }

    /** The icon elements of the iconList, each wrapped in a ResultHolder. */
    public final ElementList getIcons() {
        ElementList icons = new ElementList();
        XmlElement iconList = node.findChildByName("iconList");
        if (iconList != null) {
            for (int i = 0; i < iconList.children.size(); i++) {
                XmlElement icon = iconList.getChild(i);
                if ("icon".equals(icon.name)) {
                    icons.add(new ResultHolder(icon));
                }
            }
        }
        return icons;
    }

    /** The service of the serviceList whose serviceType matches, or null. */
    public final UpnpService getService(String serviceType) {
        XmlElement serviceList = node.findChildByName("serviceList");
        if (serviceList == null) {
            return null;
        }
        for (int i = 0; i < serviceList.children.size(); i++) {
            XmlElement service = serviceList.getChild(i);
            if (serviceType.equals(service.getChildValue("serviceType"))) {
                return new UpnpService(this, service);
            }
        }
        return null;
    }

    public final long getRefreshInterval() {
        return leaseTime;
    }

    /** The notification types this device announces: root device, its UDN, its type and its services. */
    public final String[] getNotificationTypes() {
        XmlElement serviceList = node.findChildByName("serviceList");
        int services = serviceList != null ? serviceList.children.size() : 0;
        String[] types = new String[3 + services];
        types[0] = "upnp:rootdevice";
        types[1] = getUdn();
        types[2] = getDeviceType();
        for (int i = 0; i < services; i++) {
            types[3 + i] = serviceList.getChild(i).getChildValue("serviceType");
        }
        return types;
    }

    public final String usnFor(String type) {
        String udn = getUdn();
        return type.equals(udn) ? udn : udn + "::" + type;
    }

    /** Sends ssdp:alive for each notification type and starts the periodic re-announcement. */
    public final synchronized void start() {
        refresh();
        if (announcer == null) {
            announcer = new JitterTask(this);
            announcer.start2();
        }
    }

    /** Announces this device once more (ssdp:alive). */
    public final void refresh() {
        announce("ssdp:alive");
    }

    /** Ends the re-announcement and says goodbye (ssdp:byebye). */
    public final synchronized void stop() {
        JitterTask task = announcer;
        announcer = null;
        if (task != null && task.thread != null) {
            Thread thread = task.thread;
            task.thread = null;
            thread.interrupt();
        }
        announce("ssdp:byebye");
    }

    public final void announce(String nts) {
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket();
            socket.setTimeToLive(4);
            InetAddress group = InetAddress.getByName(SSDP_ADDRESS);
            for (String type : getNotificationTypes()) {
                StringBuilder sb = new StringBuilder("NOTIFY * HTTP/1.1\r\n");
                sb.append("HOST: ").append(SSDP_ADDRESS).append(':').append(SSDP_PORT).append("\r\n");
                if ("ssdp:alive".equals(nts)) {
                    sb.append("CACHE-CONTROL: max-age=").append(leaseTime).append("\r\n");
                    sb.append("LOCATION: ").append(getLocation()).append("\r\n");
                    sb.append("SERVER: ").append(serverName()).append("\r\n");
                }
                sb.append("NT: ").append(type).append("\r\n");
                sb.append("NTS: ").append(nts).append("\r\n");
                sb.append("USN: ").append(usnFor(type)).append("\r\n\r\n");
                byte[] data = sb.toString().getBytes("UTF-8");
                socket.send(new DatagramPacket(data, data.length, group, SSDP_PORT));
            }
        } catch (Exception e) {
            WarningLogger.logException(e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Answers an M-SEARCH whose ST is ssdp:all or one of this device's notification types, by
     * unicast to the sender.
     */
    public final void handleSearch(SsdpMessage message) {
        String st = message.getHeader("ST");
        if (st == null) {
            return;
        }
        boolean all = st.equals("ssdp:all");
        DatagramSocket socket = null;
        try {
            for (String type : getNotificationTypes()) {
                if (!all && !st.equals(type)) {
                    continue;
                }
                StringBuilder sb = new StringBuilder("HTTP/1.1 200 OK\r\n");
                sb.append("CACHE-CONTROL: max-age=").append(leaseTime).append("\r\n");
                sb.append("EXT: \r\n");
                sb.append("LOCATION: ").append(getLocation()).append("\r\n");
                sb.append("SERVER: ").append(serverName()).append("\r\n");
                sb.append("ST: ").append(type).append("\r\n");
                sb.append("USN: ").append(usnFor(type)).append("\r\n\r\n");
                byte[] data = sb.toString().getBytes("UTF-8");
                if (socket == null) {
                    socket = new DatagramSocket();
                }
                DatagramPacket packet = message.getPacket();
                socket.send(new DatagramPacket(data, data.length, packet.getAddress(), packet.getPort()));
            }
        } catch (Exception e) {
            WarningLogger.logException(e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    public static String serverName() {
        return System.getProperty("os.name") + "/" + System.getProperty("os.version") + " UPnP/1.0 DLNADOC/1.50";
    }

    /**
     * Fetches and parses an XML document (a device or service description) into an XmlElement
     * tree; the text of an element becomes its value, and names keep their prefixes.
     */
    public static XmlElement fetchXml(URL url) throws Exception {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        InputStream in = connection.getInputStream();
        try {
            return parseXml(in);
        } finally {
            in.close();
        }
    }

    /** Parses an XML document into an XmlElement tree and returns its root element. */
    public static XmlElement parseXml(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        XmlElement root = null;
        XmlElement current = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                XmlElement element = new XmlElement(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    element.setAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                if (current == null) {
                    root = element;
                } else {
                    element.parent = current;
                    current.children.add(element);
                }
                current = element;
            } else if (event == XmlPullParser.TEXT && current != null) {
                current.value = current.value + parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG && current != null) {
                current = current.parent;
            }
        }
        return root;
    }
}
