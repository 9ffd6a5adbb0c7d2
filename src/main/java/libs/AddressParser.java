package libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Network address helpers: dotted IPv4 text, host names, MAC addresses and the device's own
 * IPv4 addresses by interface.
 */
public final class AddressParser {
	/** A dotted IPv4 address, each part one to three digits. */
	public static final Pattern PATTERN = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
	private static final Pattern HOST = Pattern.compile(
			"^(?=.{1,253}$)([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*\\.?$");

	private AddressParser() {
	}

	/** Whether text is a dotted IPv4 address with every part at most 255. */
	public static boolean isIpAddress(String text) {
		if (text == null || !PATTERN.matcher(text.trim()).matches()) {
			return false;
		}
		for (String part : text.trim().split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/** Whether text is an IPv4 address or a valid host name. */
	public static boolean isValidHost(String text) {
		return isIpAddress(text) || (text != null && HOST.matcher(text.trim()).matches());
	}

	/**
	 * The IPv4 address made of the first four decimal parts (as FTP's PORT and dotted text give
	 * them); null when a part is not a number from 0 to 255.
	 */
	public static InetAddress parseAddress(String[] parts) {
		if (parts == null || parts.length < 4) {
			return null;
		}
		byte[] address = new byte[4];
		try {
			for (int i = 0; i < 4; i++) {
				int value = Integer.parseInt(parts[i].trim());
				if (value < 0 || value > 255) {
					return null;
				}
				address[i] = (byte) value;
			}
			return InetAddress.getByAddress(address);
		} catch (Exception e) {
			return null;
		}
	}

	/** The numeric address a host name resolves to; the name itself when it does not resolve. */
	public static String parseAddress(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return host;
		}
	}

	/** Whether the device has a connected network. */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The parts of a MAC address written with ':' or '-', or as twelve hex digits. */
	public static String[] splitMac(String mac) {
		String trimmed = mac.trim();
		if (trimmed.indexOf(':') >= 0 || trimmed.indexOf('-') >= 0) {
			return trimmed.split("[:-]");
		}
		String[] parts = new String[trimmed.length() / 2];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = trimmed.substring(i * 2, i * 2 + 2);
		}
		return parts;
	}

	/** Twelve hex digits written as six upper-case pairs joined by ':'. */
	public static String normalizeMac(String hex) {
		StringBuilder sb = new StringBuilder();
		for (String part : splitMac(hex)) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(part.toUpperCase(java.util.Locale.ROOT));
		}
		return sb.toString();
	}

	/** The address part of "address[:port]"; null when it is not a valid host. */
	public static String extractIp(String text) {
		if (text == null) {
			return null;
		}
		String address = text.trim();
		int colon = address.lastIndexOf(':');
		if (colon >= 0) {
			address = address.substring(0, colon).trim();
		}
		return isValidHost(address) ? address : null;
	}

	/** Interface kinds of an AddressItem: Wi-Fi, wired, anything else. */
	public static final int KIND_WIFI = 0, KIND_WIRED = 1, KIND_OTHER = 2;

	/** How much an address of this kind is preferred: Wi-Fi before wired before the rest. */
	public static int rank(int kind) {
		return kind == KIND_WIFI ? 2 : kind == KIND_WIRED ? 1 : 0;
	}

	/** The device's IPv4 addresses of interfaces that are up, mapped to the interface names. */
	public static LinkedHashMap<String, String> getAddresses() {
		LinkedHashMap<String, String> addresses = new LinkedHashMap<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						addresses.put(address.getHostAddress(), ni.getName());
					}
				}
			}
		} catch (Exception e) {
			LimbOps.logWarning("Network interfaces not readable: " + e);
		}
		return addresses;
	}

	public static LinkedHashMap<String, String> getLocalAddresses() {
		return getAddresses();
	}

	/** The first local IPv4 address, one on a WLAN interface preferred; null when there is none. */
	public static String getLocalIp() {
		LinkedHashMap<String, String> addresses = getAddresses();
		for (java.util.Map.Entry<String, String> entry : addresses.entrySet()) {
			if (entry.getValue().startsWith("wlan")) {
				return entry.getKey();
			}
		}
		return addresses.isEmpty() ? null : addresses.keySet().iterator().next();
	}

	/** The name of the first interface that is up and whose name starts with prefix; null if none. */
	public static String getSystemValue(String prefix) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isUp() && ni.getName().startsWith(prefix)) {
					return ni.getName();
				}
			}
		} catch (Exception e) {
			LimbOps.logWarning("Network interfaces not readable: " + e);
		}
		return null;
	}
}
