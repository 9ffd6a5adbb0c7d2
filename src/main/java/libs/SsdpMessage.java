package libs;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * One SSDP datagram: the packet it is received into, the local address it came in on, and its
 * HTTP-style text with the header lookups the discovery code needs.
 */
public final class SsdpMessage {
	public final DatagramPacket packet;
	public String localAddress = "";

	public SsdpMessage(byte[] buffer) {
		this.packet = new DatagramPacket(buffer, buffer.length);
	}

	public DatagramPacket getPacket() {
		return packet;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	/** The received text. */
	public String getData() {
		return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
	}

	/** The value of the named header (case-insensitive), trimmed; null when absent. */
	public String getHeader(String name) {
		for (String line : getData().split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/** The LOCATION header: the URL of the device description. */
	public String getLocation() {
		return getHeader("LOCATION");
	}

	/** The sender's IP address as text; empty when the packet has none yet. */
	public String getSenderAddress() {
		InetAddress address = packet.getAddress();
		return address == null ? "" : address.getHostAddress();
	}
}
