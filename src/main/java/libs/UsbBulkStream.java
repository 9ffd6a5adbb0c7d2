/*
 * Moves bytes between a ByteBuffer's backing array and a pair of USB bulk endpoints, advancing the
 * buffer position by the count transferred. The mode given at construction picks the transfer
 * style. NORMAL uses the bulkTransfer overload without an offset and stages through a temporary
 * array when the position is not zero. Any other mode passes the position as the offset. Read
 * failures go to UsbErrors.handleFailure.
 */
package libs;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.fenbemex.libs.Util;

import java.io.InterruptedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class UsbBulkStream {
	private final static byte NORMAL = 0;

	public final byte mode;
	public final UsbDeviceConnection connection;
	public final UsbEndpoint inEndpoint;
	public final UsbEndpoint outEndpoint;

	public UsbBulkStream(UsbDeviceConnection connection, UsbEndpoint inEndpoint, UsbEndpoint outEndpoint, byte mode) {
		this.mode = mode;
		this.connection = connection;
		this.inEndpoint = inEndpoint;
		this.outEndpoint = outEndpoint;
	}

	/**
	 * Reads up to length bytes into des at its position and returns the count. On a -1 result the
	 * failure goes to handleFailure, and if that returns, 0 is returned. des must be backed by an
	 * accessible array.
	 */
	public final int read(ByteBuffer des, int length, int timeout) throws InterruptedIOException {

		switch (mode) {
		case NORMAL:
			// transfers without an offset argument, copying through a temporary array when needed
			int r = des.position();
			int ret = 0;
			if (r == 0) {
				ret = connection.bulkTransfer(inEndpoint, des.array(), length, timeout);
				if (ret != -1) {
					((Buffer) des).position(des.position() + ret);
					return ret;
				} else {
					UsbErrors.handleFailure("Read result == -1", Util.Errno(), timeout);
				}
			} else {
				byte[] tmp = new byte[length];
				ret = connection.bulkTransfer(inEndpoint, tmp, length, timeout);
				if (ret != -1) {
					// Example: with position 10 and 4 bytes received, tmp[0..3] lands in
					// array[10..13] and the position becomes 14.
					System.arraycopy(tmp, 0, des.array(), r, ret);
					((Buffer) des).position(des.position() + ret);
					return ret;
				} else {
					UsbErrors.handleFailure("Read result == -1", Util.Errno(), timeout);
				}
			}
			return 0;
		default:
			int l = connection.bulkTransfer(inEndpoint, des.array(), des.position(), length, timeout);
			if (l != -1) {
				((Buffer) des).position(des.position() + l);
				return l;
			} else {
				UsbErrors.handleFailure("Read result == -1", Util.Errno(), timeout);
			}
			return 0;
		}
	}

	/**
	 * Writes length bytes starting at des's position and returns the count sent. On a -1 result
	 * NORMAL mode throws InterruptedIOException with the Errno text, while other modes use
	 * handleFailure.
	 */
	public final int write(ByteBuffer des, int length, int timeout) throws InterruptedIOException {

		switch (mode) {
		case NORMAL:
			int r = des.position();
			int ret = 0;
			if (r == 0) {
				ret = connection.bulkTransfer(outEndpoint, des.array(), length, timeout);
				if (ret != -1) {
					((Buffer) des).position(des.position() + ret);
					return ret;
				} else {
					throw new InterruptedIOException("Write result == -1".concat(Util.Errno()));
				}
			} else {
				byte[] tmp = new byte[length];
				// Moves the pending bytes to the front of tmp, since this overload sends from
				// index 0.
				System.arraycopy(des.array(), r, tmp, 0, length);
				ret = connection.bulkTransfer(outEndpoint, tmp, length, timeout);
				if (ret != -1) {
					((Buffer) des).position(des.position() + ret);
					return ret;
				} else {
					throw new InterruptedIOException("Write result == -1".concat(Util.Errno()));
				}
			}

		default:
			int l = connection.bulkTransfer(outEndpoint, des.array(), des.position(), length, timeout);
			if (l != -1) {
				((Buffer) des).position(des.position() + l);
				return l;
			} else {
				UsbErrors.handleFailure("Write result == -1", Util.Errno(), timeout);
			}
			return 0;
		}
	}

}
