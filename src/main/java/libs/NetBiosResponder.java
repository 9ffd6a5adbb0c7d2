package libs;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Answers NetBIOS name queries (UDP port 137) for the SMB server with the server's address, so
 * that older clients find it by name. The receive loop is DispatchRunnable kind 7; each packet
 * is answered by UiTask2 kind 11 on the executor.
 */
public final class NetBiosResponder {
	public static final Logger2 LOG = new Logger2(NetBiosResponder.class.getSimpleName());
	public static final Logger2 logger = LOG;

	public final InetAddress address;
	public final AtomicBoolean running = new AtomicBoolean(false);
	public final ExecutorService executor = Executors.newCachedThreadPool();
	public DatagramSocket socket;

	public NetBiosResponder(InetAddress address) {
		this.address = address;
	}

	public void start() throws IOException {
		DatagramSocket datagramSocket = new DatagramSocket(null);
		try {
			datagramSocket.setReuseAddress(true);
			datagramSocket.bind(new InetSocketAddress(137));
		} catch (IOException e) {
			datagramSocket.close();
			throw e;
		}
		this.socket = datagramSocket;
		this.running.set(true);
		Thread thread = new Thread(new DispatchRunnable(this, (byte) 7), "NetBIOS");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * A positive name query response (RFC 1002, 4.2.13) of 62 bytes: the header with the
	 * request's transaction id and one answer, the host's name for the file server service
	 * (suffix 0x20), type NB, class IN, a TTL of 300 s and the IPv4 address.
	 */
	public static byte[] buildResponse(byte[] transactionId, InetAddress address) {
		byte[] out = new byte[62];
		out[0] = transactionId[0];
		out[1] = transactionId[1];
		// Response, query opcode, authoritative answer, recursion desired.
		out[2] = (byte) 0x85;
		out[3] = 0;
		// One answer record.
		out[7] = 1;
		encodeName(netBiosName(address), out, 12);
		int p = 12 + 34;
		out[p + 1] = 0x20;
		out[p + 3] = 0x01;
		out[p + 6] = 0x01;
		out[p + 7] = (byte) 0x2c;
		out[p + 9] = 6;
		byte[] ip = address.getAddress();
		if (ip.length == 4) {
			System.arraycopy(ip, 0, out, p + 12, 4);
		}
		return out;
	}

	private static String netBiosName(InetAddress address) {
		String host = address.getHostName();
		int dot = host.indexOf('.');
		if (dot > 0 && !Character.isDigit(host.charAt(0))) {
			host = host.substring(0, dot);
		}
		host = host.toUpperCase(Locale.ROOT);
		return host.length() > 15 ? host.substring(0, 15) : host;
	}

	/** First-level encoding: 16 name bytes (padded with spaces, suffix 0x20) as 32 half-byte letters. */
	private static void encodeName(String name, byte[] out, int offset) {
		byte[] raw = new byte[16];
		for (int i = 0; i < 15; i++) {
			raw[i] = (byte) (i < name.length() ? name.charAt(i) : ' ');
		}
		raw[15] = 0x20;
		out[offset] = 32;
		for (int i = 0; i < 16; i++) {
			out[offset + 1 + i * 2] = (byte) ('A' + ((raw[i] >> 4) & 0x0f));
			out[offset + 2 + i * 2] = (byte) ('A' + (raw[i] & 0x0f));
		}
		out[offset + 33] = 0;
	}
}
