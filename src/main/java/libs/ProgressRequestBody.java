package libs;

import com.fenbemex.ProgressListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.MessageDigest;

/**
 * An upload body read from a stream in bufferSize chunks: each chunk goes to the sink, to the
 * digest when one is given, and to the listener as bytes done of size. An interrupted uploading
 * thread stops the copy. closeStream closes the stream once it is written.
 */
public final class ProgressRequestBody extends MapHelper {
    public final HttpClient2 mediaType;
    public final long size;
    public final boolean closeStream;
    public final MessageDigest digest;
    public final int bufferSize;
    public final InputStream stream;
    public final ProgressListener listener;
    public final Thread thread;

    public ProgressRequestBody(HttpClient2 mediaType, long size, boolean closeStream, MessageDigest digest,
            int bufferSize, InputStream stream, ProgressListener listener, Thread thread) {
        this.mediaType = mediaType;
        this.size = size;
        this.closeStream = closeStream;
        this.digest = digest;
        this.bufferSize = bufferSize;
        this.stream = stream;
        this.listener = listener;
        this.thread = thread;
    }

    @Override
    public HttpClient2 getMediaType() {
        return mediaType != null ? mediaType : super.getMediaType();
    }

    @Override
    public long contentLength() {
        return size;
    }

    @Override
    public void writeTo(RealBufferedSink sink) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long done = 0;
        try {
            int n;
            while ((n = stream.read(buffer)) > 0) {
                if (thread != null && thread.isInterrupted()) {
                    throw new InterruptedIOException();
                }
                sink.writeBytes(n, buffer);
                if (digest != null) {
                    digest.update(buffer, 0, n);
                }
                done += n;
                if (listener != null) {
                    listener.onProgress(done, size);
                }
            }
        } finally {
            if (closeStream) {
                IoUtils.closeQuietly(stream);
            }
        }
    }
}
