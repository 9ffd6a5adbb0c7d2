/*
 * Holds one HTTP/1.1 response (status, MIME type, body stream and length, headers) and writes it
 * to an output stream. createResponse builds a response from text. If no charset is given and the
 * default charset cannot encode the text, it switches the content type to UTF-8. respond first
 * calls writeResponseHeaders, which decides gzip and chunking and may reset contentLength. It then
 * calls writeBody, which repeats that decision through isCompressible so the headers and body
 * agree. The map filled by addHeader is checked for accept-encoding and is also written out as
 * headers. respond closes the output and the input in every case.
 */
package libs;

import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.zip.GZIPOutputStream;

public final class HttpResponse implements Closeable {
    /**
     * setStream replaces a null with an empty stream, so writeBody always has something to read.
     */
    public InputStream input;
    /**
     * Filled by addHeader. writeResponseHeaders reads accept-encoding from it and writes every
     * entry of it as a header line.
     */
    public final HeaderMap requestHeaders;
    /**
     * Only the content-length and connection keys are looked up here. A non-null entry stops the
     * matching header from being generated.
     */
    public final HashMap responseHeaders;
    /**
     * Size of the copy buffer and the largest single read in writeBody.
     */
    public int bufferSize;
    /**
     * A value of -1 means the length is unknown. writeResponseHeaders sets -1 whenever it
     * compresses, which forces chunked transfer.
     */
    public long contentLength;
    public int status;
    public java.lang.String mimeType;
    /**
     * Set to true in writeResponseHeaders and never cleared here. While it is true, isCompressible
     * returns false.
     */
    public boolean noGzip;
    public final java.lang.String serverVersion;

    public HttpResponse(int status, java.lang.String mimeType, InputStream input, long contentLength) {
        this.requestHeaders = new HeaderMap(this);
        this.responseHeaders = new HashMap();
        this.bufferSize = 16384;
        this.status = status;
        // A negative status is stored as 500, so -1 becomes 500.
        if (status < 0) {
            this.status = 500;
        }

        this.mimeType = mimeType;
        this.serverVersion = "" + PackageUtils.getOwnVersionName();
        this.setStream(input, contentLength);
    }

    public static HttpResponse createResponse(final java.lang.String mime, final int status, final java.lang.String txt) {
        ContentType contentType = new ContentType(mime);
        java.lang.String requestedCharset = contentType.charset;
        // A null text gives an empty body with length 0 and keeps the given MIME string unchanged.
        if (txt == null) {
            return new HttpResponse(status, mime, new ByteStream(new byte[0]), 0);
        }

        byte[] bytes = null;
        try {
            Charset encoding = Charset.forName(requestedCharset == null ? Charsets2.DEFAULT.name() : requestedCharset);
            // The override happens only when no charset was requested. For example, "text/html"
            // with text the default charset cannot encode becomes "text/html; charset=UTF-8", and
            // the bytes are encoded as UTF-8.
            if (!encoding.newEncoder().canEncode(txt) && requestedCharset == null) {
                //override mime if required, only if charset not specified
                contentType = new ContentType(mime + "; charset=UTF-8");
            }

            bytes = txt.getBytes(contentType.charset == null ? Charsets2.DEFAULT.name() : contentType.charset);
        } catch (UnsupportedEncodingException e) {
            AppLogger.errorFormat("HTTPd", "Encoding problem", StringUtils2.toLogString(e));
            bytes = new byte[0];
        }

        // Uses the header string of the content type, which may have been changed above, and the
        // encoded byte count as the length.
        return new HttpResponse(status, contentType.contentTypeHeader, new ByteStream(bytes), (long) bytes.length);
    }

    /**
     * Writes one "key: val" line ended by CRLF.
     */
    public static void writeHeader(PrintWriter writer, java.lang.String key, java.lang.String val) {
        writer.append(key).append(": ").append(val).append("\r\n");
    }

    /**
     * Must run before writeBody because it sets noGzip and may set contentLength to -1, and
     * respond and writeBody depend on both.
     */
    public final void writeResponseHeaders(OutputStream output, boolean keepAlive, java.lang.String method) throws UnsupportedEncodingException {
        java.lang.String contentLengthKey = "content-length".toLowerCase(Locale.US);
        boolean serverSpecifiedLength = this.responseHeaders.get(contentLengthKey) != null;
        java.lang.String acceptEncoding = (java.lang.String) this.requestHeaders.get("accept-encoding");
        // Gzip is turned off if a content-length was set in responseHeaders, or if the client's
        // accept-encoding is missing or does not mention gzip.
        if (serverSpecifiedLength || acceptEncoding == null || !acceptEncoding.contains("gzip")) {
            this.noGzip = true;
        }

        java.lang.String contentType = this.mimeType;
        java.lang.String charset = "UTF-8";
        java.lang.String mimeTypeHeader = "";
        // The writer charset comes from the content type's charset parameter. It is UTF-8 when
        // there is no content type, and Charsets2.DEFAULT when the content type has no charset
        // parameter.
        if (contentType != null) {
            Matcher matcher = ContentType.MIME_TYPE.matcher(contentType);
            if (matcher.find()) {
                mimeTypeHeader = matcher.group(1);
            }

            matcher = ContentType.CHARSET.matcher(contentType);
            if (matcher.find()) {
                charset = matcher.group(2);
            } else {
                charset = null;
            }
        }

        if ("multipart/form-data".equalsIgnoreCase(mimeTypeHeader)) {
            Matcher matcher2 = ContentType.BOUNDARY.matcher(contentType);
            java.lang.String boundary = matcher2.find() ? matcher2.group(2) : null;
        }

        // autoFlush is off, so nothing reaches the output until the flush at the end of the header
        // block.
        PrintWriter pw = new PrintWriter((new BufferedWriter(new OutputStreamWriter(output, charset == null ? Charsets2.DEFAULT.name() : charset))), false);
        pw.append("HTTP/1.1").append(" ").append(SiteSelection.statusLine(this.status)).append(" \r\n");
        if (this.mimeType != null) {
            writeHeader(pw, "Content-Type", this.mimeType);
        }

        Iterator iterator = this.requestHeaders.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            writeHeader(pw, (java.lang.String) entry.getKey(), (java.lang.String) entry.getValue());
        }

        // The Date header is built from the current time in GMT.
        writeHeader(pw, "Date", new Wrapper3(Calendar.getInstance(TimeZone.getTimeZone("GMT"))).formatHttpDate());
        writeHeader(pw, "Server", "FenbeMex " + this.serverVersion);
        // Connection is generated from keepAlive only when responseHeaders does not already hold a
        // connection entry.
        java.lang.String headerKeepAlive = (java.lang.String) this.responseHeaders.get("connection".toLowerCase(Locale.US));
        if (headerKeepAlive == null) {
            writeHeader(pw, "Connection", keepAlive ? "keep-alive" : "close");
        }

        boolean usesCompression = this.isCompressible();
        // A compressed body has an unknown size, so contentLength becomes -1 and Content-Encoding:
        // gzip is announced.
        if (usesCompression) {
            this.contentLength = -1L;
            writeHeader(pw, "Content-Encoding", "gzip");
        }

        usesCompression = this.isCompressible();
        // A non-HEAD response that is compressed or has an unknown length is chunked. Otherwise a
        // known length is sent as Content-Length, unless one was set in responseHeaders. Example:
        // a GET for text/plain where gzip is accepted gets gzip plus chunked. An image/png body of
        // 500 bytes gets Content-Length: 500.
        if (!("HEAD".equalsIgnoreCase(method)) && (usesCompression || this.contentLength < 0L)) {
            this.contentLength = -1L;
            writeHeader(pw, "Transfer-Encoding", "chunked");
        } else if (!usesCompression && !serverSpecifiedLength && this.contentLength >= 0L) {
            writeHeader(pw, "Content-Length", StringUtils.buildString(new StringBuilder(), this.contentLength, ""));
        }

        // The blank line ends the header block. The flush pushes the headers out before the body
        // is written straight to the same stream.
        pw.append("\r\n");
        pw.flush();
    }

    public final void addHeader(java.lang.String name, java.lang.String value) {
        this.requestHeaders.put(name, value);
    }

    @Override
    public final void close() {
        IoUtils.closeQuietly(this.input);
    }

    /**
     * True only for MIME types containing "text/" or "/json", and only while noGzip is false. For
     * example, "application/json" is compressible and "image/png" is not.
     */
    public final boolean isCompressible() {
        if (!this.noGzip && this.mimeType != null) {
            Locale locale = Locale.ROOT;
            if (this.mimeType.toLowerCase(locale).contains("text/")) {
                return true;
            }

            if (this.mimeType.toLowerCase(locale).contains("/json")) {
                return true;
            }
        }

        return false;
    }

    public final void respond(OutputStream output, boolean keepAlive, java.lang.String method, VarargsPredicate aListener) {
        try {
            // Status 600 writes nothing at all, but the finally block still closes the output and
            // the input.
            if (this.status == 600) {
                return;
            }

            this.writeResponseHeaders(output, keepAlive, method);
            boolean usesGzipOrChunks = this.isCompressible();
            // The same rule writeResponseHeaders used to announce chunked transfer, so the body
            // framing matches the headers.
            boolean useGzipOrChunks = !"HEAD".equalsIgnoreCase(method) && (usesGzipOrChunks || this.contentLength < 0L);
            if (useGzipOrChunks) {
                ChunkedOutputStream chunkedOutput = new ChunkedOutputStream(output);
                this.writeBody(chunkedOutput, aListener);
                // The terminating chunk goes straight to the underlying stream
                chunkedOutput.out.write("0\r\n\r\n".getBytes());
            } else if (!"HEAD".equalsIgnoreCase(method)) {
                // A HEAD response ends with its headers.
                this.writeBody(output, aListener);
            }
            return;
        } catch (Throwable ex) {
            // Failures are logged and not rethrown, so callers do not learn that writing failed.
            AppLogger.errorFormat("HTTPd", "Response failed", StringUtils2.toLogString(ex));
            return;
        } finally {
            // Runs on every path, so each instance can respond only once.
            IoUtils.closeQuietly(output);
            this.close();
        }
    }

    public final void writeBody(OutputStream outputStream, VarargsPredicate listener) throws IOException {
        boolean useChunking = this.isCompressible();
        if (useChunking) {
            // The gzip stream wraps the chunked stream passed by respond, so the compressed bytes
            // are what get chunked.
            outputStream = new GZIPOutputStream(outputStream);
        }

        // When compressing, size is -1 and the loop reads until the input gives no bytes.
        // Otherwise it stops after contentLength bytes. With contentLength 40000 and a 16384
        // buffer, it reads 16384, 16384 and then 7232.
        long size = useChunking ? -1 : this.contentLength;
        byte[] buff = new byte[this.bufferSize];
        boolean unknownLen = size == -1L;

        while (true) {
            long bytesToRead = unknownLen ? (long) this.bufferSize : Math.min(size, (long) this.bufferSize);
            // Continues while bytes remain or the length is unknown. A known length of 0 reads
            // nothing.
            if (!(size > 0L | unknownLen)) {
                break;
            }

            int count = this.input.read(buff, 0, (int) bytesToRead);
            // If the input ends before the declared length, the loop stops with whatever was
            // copied so far.
            if (count <= 0) {
                break;
            }

            try {
                outputStream.write(buff, 0, count);
            } catch (Exception e) {
                // On a write failure the input is closed before the exception is rethrown.
                this.close();
                throw e;
            }

            if (listener != null) {
                // The listener is called once after each buffer is written, and its result is
                // ignored.
                listener.test();
            }

            if (!unknownLen) {
                size -= (long) count;
            }
        }

        // finish writes the gzip trailer without closing the underlying stream, so respond can
        // still write the terminating chunk.
        if (useChunking) {
            ((GZIPOutputStream) outputStream).finish();
        }

    }

    public final void setStream(InputStream input, long contentLength) {
        this.input = input;
        // A null input gives an empty body of length 0, whatever length was passed.
        if (input == null) {
            this.input = new ByteStream(new byte[0]);
            this.contentLength = 0L;
        } else {
            this.contentLength = contentLength;
        }

    }
}
