package libs;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** The output of an FTP data connection: closing it closes the socket, then runs the callback. */
public final class SocketStream extends FilterOutputStream {
	public final Socket socket;
	public final VarargsPredicate callback;

	public SocketStream(Socket socket, OutputStream out, VarargsPredicate callback) {
		super(out);
		this.socket = socket;
		this.callback = callback;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			socket.close();
			callback.test();
		}
	}
}
