/*
 * Serves reads and writes on a proxy file descriptor by opening a stream at the requested offset,
 * either straight from the file's storage or through FileProvider.dispatch when the source is not
 * direct. The current position is tracked so that calls in order reuse one open stream, and any
 * other offset closes and reopens it. Any error sets a sticky failed flag, after which every read
 * or write reports EIO. onRelease closes both streams and notifies the owning session only once.
 */
package libs;

import android.os.CancellationSignal;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

import com.fenbemex.providers.FileProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class ProxyFileCallback extends ProxyFileDescriptorCallback {
	public final Source2 source;
	public final long size;
	public final ProviderSession owner;
	public final Thread thread;
	public final java.lang.Object cancelSignal;
	public long position;
	public int zeroReads;
	public boolean released;
	public boolean failed;
	public long writtenSize;
	public boolean sizeKnown;
	public final boolean skipAllowed;
	public final int maxSkip;
	public InputStream input;
	public OutputStream output;

	public ProxyFileCallback(Source2 src, java.lang.Object signal, ProviderSession spec) {
		this.source = src;
		this.cancelSignal = signal;
		this.owner = spec;
		this.thread = Thread.currentThread();
		var fe = src.file;
		// When skipping is not allowed, a forward gap of up to twice the buffer size is still
		// skipped instead of reopening; with a 64 KiB buffer that is 128 KiB.
		this.maxSkip = fe.getBufferSize() * 2;
		this.size = fe.length;
		// Unlimited forward skipping is allowed only for local storages with random access that
		// are neither of the two encrypted explorer types.
		this.skipAllowed = fe.getStorage().supportsRandomAccess(false) && !fe.getStorage().isRemote() && !((fe.getStorage() instanceof EncfsExplorer) || (fe.getStorage() instanceof GocryptFsExplorer));
	}

	@Override
	public int onRead(long j, int n, byte[] b) throws ErrnoException {
		if (this.failed) {
			throw new ErrnoException("onRead", OsConstants.EIO);
		}
		try {
			// An offset at or past the recorded length returns 0 as end of file without opening a
			// stream.
			if (j >= this.size) {
				return 0;
			}
			if (this.isCancelled()) {
				throw new InterruptedIOException();
			}
			// reopen the stream unless it can be skipped forward to the requested offset
			boolean b2 = this.input == null || j < this.position || (!this.skipAllowed && j - this.position > this.maxSkip);
			if (b2) {
				this.closeStreams();
				final Source2 source2 = this.source;
				this.input = !source2.direct ? ((InputStream) FileProvider.dispatch(1, source2.file, j)) : source2.file.openStream(j);
				if (this.input == null) {
					throw new FileNotFoundException();
				}
				// A stream that is not already a CountingInputStream is wrapped once, given the
				// file length and the start offset j.
				if (!(this.input instanceof CountingInputStream)) {
					this.input = new CountingInputStream(this.input, this.size, null, j);
				}
				this.position = j;
			}
			else if (j != this.position && (this.skipAllowed || j - this.position <= this.maxSkip)) {
				IoUtils3.skip(this.input, j - this.position);
				this.position = j;
			}
			final Source2 source3 = this.source;
			final int read = !source3.direct ? ((Integer) FileProvider.dispatch(3, this.input, b, (java.lang.Object) n)) : this.input.read(b, 0, n);
			// End of stream (-1) is reported to the descriptor as a 0-byte read.
			if (read == -1) {
				return 0;
			}
			if (read > 0) {
				this.position += read;
				this.zeroReads = 0;
			}
			else {
				// Up to three zero-length reads in a row are tolerated, and a positive read resets
				// the count; the fourth closes the input and fails the read.
				if (this.zeroReads > 2) {
					final InputStream input = this.input;
					this.source.closeQuietly(input);
					throw new IOException("zero read!");
				}
				++this.zeroReads;
			}
			return read;
		}
		catch (Throwable t3) {
			this.failed = true;
			this.closeStreams();
			throw new ErrnoException("onRead", OsConstants.EIO);
		}
	}

	@Override
	public int onWrite(long j, int n, byte[] b) throws ErrnoException {
		if (this.failed) {
			throw new ErrnoException("onWrite", OsConstants.EIO);
		}
		try {
			if (this.isCancelled()) {
				throw new IOException("Interrupted");
			}
			// Output is reused only for an exactly sequential offset; any other offset reopens the
			// output stream at j.
			boolean b2 = this.output == null || j != this.position;
			if (b2) {
				this.closeStreams();
				final Source2 source2 = this.source;
				this.output = !source2.direct ? ((OutputStream) FileProvider.dispatch(2, source2.file, j)) : source2.file.getStorage().openOutputStream(j, source2.file.path);
				this.position = j;
			}
			final Source2 source3 = this.source;
			if (!source3.direct) {
				FileProvider.dispatch(4, this.output, b, (java.lang.Object) n);
			}
			else {
				this.output.write(b, 0, n);
			}
			// After the first write, onGetSize reports the furthest end written instead of the
			// original length, so writing 4096 bytes at offset 0 gives a size of 4096.
			this.sizeKnown = true;
			final long n2 = this.position + n;
			this.position = n2;
			this.writtenSize = Math.max(this.writtenSize, n2);
			return n;
		}
		catch (Throwable t3) {
			this.failed = true;
			this.closeStreams();
			throw new ErrnoException("onWrite", OsConstants.EIO);
		}
	}

	@Override
	public void onFsync() {
	}

	/**
	 * Checks first whether the thread that built this callback is interrupted, then the signal; a
	 * platform CancellationSignal is consulted only when the device supports it.
	 */
	public final boolean isCancelled() {
		if (ThreadUtils.isInterrupted(this.thread)) {
			return true;
		}
		if (this.cancelSignal != null) {
			if (DeviceInfo.supportsCancellationSignal() && this.cancelSignal instanceof CancellationSignal) {
				return ((CancellationSignal) this.cancelSignal).isCanceled();
			}
			if (this.cancelSignal instanceof CancelableSignal) {
				return ((CancelableSignal) this.cancelSignal).isCancelled();
			}
		}
		return false;
	}

	@Override
	public long onGetSize() {
		return this.sizeKnown ? this.writtenSize : this.size;
	}

	@Override
	public void onRelease() {
		// The released flag keeps the owner from being notified more than once.
		if (!this.released) {
			this.released = true;
			this.closeStreams();
			this.owner.onReleased();
		}
	}

	/**
	 * Nulling both fields makes the next read or write open a fresh stream at its offset.
	 */
	public final void closeStreams() {
		this.source.closeQuietly(this.output);
		this.source.closeQuietly(this.input);
		this.output = null;
		this.input = null;
	}

}
