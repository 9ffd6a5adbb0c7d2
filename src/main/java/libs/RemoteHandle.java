package libs;

import java.io.Closeable;
import java.util.LinkedList;

/** An open SFTP file or directory handle of a session. */
public final class RemoteHandle implements Closeable {
	public final SftpSession session;
	public final String path;
	public final byte[] handle;

	public RemoteHandle(SftpSession session, String path, byte[] handle) {
		this.session = session;
		this.path = path;
		this.handle = handle;
	}

	/** A request of that type that starts with this handle. */
	public RequestWrapper newRequest(SftpCommand command) {
		final RequestWrapper request = session.createRequest(command);
		request.putBytes(0, handle.length, handle);
		return request;
	}

	/** Reads the whole directory, "." and ".." included, until the server reports its end. */
	public LinkedList<DirEntry> scan() {
		final LinkedList<DirEntry> entries = new LinkedList<>();
		while (true) {
			final StatusResponse response = session.sendRequest(newRequest(SftpCommand.READDIR));
			if (response.packetType == SftpCommand.NAME) {
				try {
					final int count = (int) response.readLong();
					for (int i = 0; i < count; i++) {
						final String name = response.readString(session.settings.charset);
						response.readString(session.settings.charset); // the long, ls-style form
						entries.add(new DirEntry(name, response.readAttributes()));
					}
				} catch (TypedStringHolder e) {
					throw new LibraryException(e);
				}
			} else if (response.packetType == SftpCommand.STATUS) {
				final int status = response.readStatusCode();
				// 3 is end of file: the listing is complete
				if (status == 3) {
					return entries;
				}
				response.raiseError(status);
			} else {
				ErrorThrower.throwLibraryException(response.packetType, "Unexpected packet: ");
			}
		}
	}

	/** Sends a WRITE of len bytes of data from off to fileOffset; the answer is a STATUS. */
	public PendingResponse write(long fileOffset, byte[] data, int off, int len) {
		final RequestWrapper request = newRequest(SftpCommand.WRITE);
		request.writeLong(fileOffset);
		request.putBytes(off, len, data);
		return session.send(request);
	}

	@Override
	public void close() {
		session.sendRequest(newRequest(SftpCommand.CLOSE)).ensureStatusOk();
	}
}
