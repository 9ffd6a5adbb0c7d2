/*
 * Sets bluecove properties and opens an OBEX connection over Bluetooth; one lock guards the
 * connected flag across connect, disconnect, isConnected and pulse.
 */
package libs;

import com.fenbemex.activities.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public final class BluetoothClient {
	public static final AtomicInteger counter;
	public boolean connected;
	public final java.lang.Object lock = new java.lang.Object();

	static {
		counter = new AtomicInteger(0);
		new BluetoothSetup((byte) 0);
		// Parsed from hex, the result is not used
		byte[] uuidBytes = new byte[16];
		for (int i = 0; i < 16; i++) {
			int offset = i * 2;
			uuidBytes[i] = (byte) Integer.parseInt("f9ec7bc4953c11d2984e525400dc9e09".substring(offset, offset + 2), 16);
		}
	}

	/**
	 * Timeouts are passed as strings of 30000 for OBEX operations and 20000 for connecting, before
	 * any connection is attempted.
	 */
	public BluetoothClient() {
		final BaseActivity mainActivity = AppUtils4.mainActivity;
		PropertyUtils.setProperty("bluecove.android.context", mainActivity == null ? null : mainActivity);
		PropertyUtils.setProperty("bluecove.obex.timeout", java.lang.String.valueOf(30000));
		PropertyUtils.setProperty("bluecove.connect.timeout", java.lang.String.valueOf(20000));
	}

	public final void connect(final java.lang.String s) {
		synchronized (this.lock) {
			if (!this.connected) {
				// The MTU of 1048576 bytes is set just before opening, and only while the flag
				// says not connected.
				PropertyUtils.setProperty("bluecove.obex.mtu", java.lang.String.valueOf(1048576));
				// Colons are stripped from the address, so "00:11:22:33:44:55" becomes
				// "001122334455", and each call takes a fresh channel id from the shared sequence
				// counter.
				ObexConnector.open("btgoep://" + s.replace(":", "") + ":" + new ChannelId(BluetoothIds.sequence.incrementAndGet())
						+ ";authenticate=true;encrypt=true;android=true;master=false");
				throw null;
			}
			throw new IllegalStateException("Client already connected to " + s);
		}
	}

	public final void disconnect() {
		synchronized (this.lock) {
			if (!this.connected) {
				throw new IllegalStateException("Client not connected");
			}
			try {
				throw null;
			} catch (Throwable e) {
				AppLogger.errorTagged("BluetoothClient", StringUtils2.stackTrace(e));
				try {
					throw null;
				} finally {
					// The finally resets the flag even when the inner block throws, so a later
					// connect is not refused as already connected.
					this.connected = false;
				}
			}
		}
	}

	public final boolean isConnected() {
		synchronized (this.lock) {
			if (this.connected) {
				throw null;
			}
		}
		return false;
	}

	/**
	 * Only takes and releases the lock.
	 */
	public final void pulse() {
		synchronized (this.lock) {
			return;
		}
	}
}
