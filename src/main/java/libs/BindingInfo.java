package libs;

import java.util.HashMap;

/**
 * A DCE/RPC binding, "proto:server[endpoint=\PIPE\name,option=value]": the endpoint names the
 * pipe, and for a known pipe also the interface (uuid and version) that a bind asks for. Other
 * options are kept by name.
 */
public final class BindingInfo {
	private static final HashMap<String, Object[]> INTERFACES = new HashMap<>();

	static {
		INTERFACES.put("srvsvc", new Object[]{"4b324fc8-1670-01d3-1278-5a47bf6ee188", 3, 0});
		INTERFACES.put("lsarpc", new Object[]{"12345778-1234-abcd-ef00-0123456789ab", 0, 0});
		INTERFACES.put("samr", new Object[]{"12345778-1234-abcd-ef00-0123456789ac", 1, 0});
		INTERFACES.put("netdfs", new Object[]{"4fc742e0-4a10-11cf-8273-00aa004ae673", 3, 0});
	}

	public final String proto;
	public final String server;
	public String endpoint;
	public HashMap options;
	public String uuid;
	public int major;
	public int minor;

	public BindingInfo(String proto, String server) {
		this.proto = proto;
		this.server = server;
	}

	public void setOption(String name, String value) {
		if ("endpoint".equals(name)) {
			endpoint = value;
			String lower = value.toLowerCase();
			if (lower.startsWith("\\pipe\\")) {
				Object[] iface = INTERFACES.get(lower.substring(6));
				if (iface != null) {
					uuid = (String) iface[0];
					major = (Integer) iface[1];
					minor = (Integer) iface[2];
					return;
				}
			}
			throw new IllegalArgumentException("Bad endpoint: " + value);
		}
		if (options == null) {
			options = new HashMap();
		}
		options.put(name, value);
	}

	@Override
	public String toString() {
		String s = proto + ":" + server + "[" + endpoint;
		if (options != null) {
			for (Object key : options.keySet()) {
				s += "," + key + "=" + options.get(key);
			}
		}
		return s + "]";
	}
}
