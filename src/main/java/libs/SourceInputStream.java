/*
 * Adapts one of five byte sources to InputStream, and every method branches on the kind byte: 0
 * for a ChannelStream, 1 a PacketWriter, 2 a Buffer2, 3 a BufferedSource and 4 an
 * EncryptedEntryStream. Kind 3 refills up to 8192 bytes from its upstream only when its buffer is
 * empty. Kind 4 feeds each byte read into its entry's CRC32 and finishes the entry on close. Kinds
 * a method does not list fall to InputStream defaults, except in the single-byte read, whose
 * default branch treats the source as an EncryptedEntryStream.
 */
package libs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public final class SourceInputStream extends InputStream {
    /**
     * The kind must match the source's class, because each branch casts without checking.
     */
    public final byte kind;
    public final java.lang.Object source;

    public SourceInputStream(Closeable closeable, byte i) {
        this.kind = i;
        this.source = closeable;
    }

    private void resetState() {
    }

    /**
     * Stores the same two fields as the Closeable overload, but accepts any object.
     */
    public SourceInputStream(java.lang.Object obj, byte i) {
        this.kind = i;
        this.source = obj;
    }


    private void clearState() {
    }

    @Override
    public int available() throws IOException {
        switch (this.kind) {
            case 1:
                return ((PacketWriter) this.source).available();
            case 2:
                // Sizes are longs, so they are clamped to Integer.MAX_VALUE to fit the int result.
                return (int) Math.min(((Buffer2) this.source).size, 2147483647L);
            case 3:
                BufferedSource bufferedSource = (BufferedSource) this.source;
                if (!bufferedSource.closed) {
                    return (int) Math.min(bufferedSource.buffer.size, 2147483647L);
                }
                // A closed BufferedSource reports "closed" through ErrorThrower instead of
                // returning a count.
                ErrorThrower.throwIoMessage("closed");
                return 0;
            case 4:
                return ((EncryptedEntryStream) this.source).available();
            default:
                return super.available();
        }
    }

    @Override
    public void close() throws IOException {
        switch (this.kind) {
            // Kinds 0 and 2 close nothing. Kind 1 is not listed and goes to InputStream's default
            // close.
            case 0:
                return;
            case 2:
                return;
            case 3:
                ((BufferedSource) this.source).close();
                return;
            case 4:
                java.lang.Object obj = this.source;
                EncryptedEntryStream encryptedEntryStream = (EncryptedEntryStream) obj;
                try {
                    encryptedEntryStream.close();
                    // After the stream closes, finish runs on the attached entry, if there is one.
                    // A CheckException from either step is passed on as an IO message.
                    if (encryptedEntryStream.getEntryInfo() != null) {
                        encryptedEntryStream.getEntryInfo().finish();
                        return;
                    }
                    return;
                } catch (CheckException e) {
                    ErrorThrower.throwIoMessage(e.getMessage());
                    return;
                }
            default:
                super.close();
                return;
        }
    }

    @Override
    public int read(byte[] bArr) throws IOException {
        switch (this.kind) {
            case 0:
                return read(bArr, 0, bArr.length);
            case 1:
                try {
                    // the call declares no BufferException, this keeps the handler below valid
                    if (false) {
                        throw (BufferException) null;
                    }
                    ((PacketWriter) this.source).read(bArr.length, bArr);
                    return bArr.length;
                } catch (BufferException e) {
                    throw new IOException(e);
                }
            case 4:
                return read(bArr, 0, bArr.length);
            default:
                return super.read(bArr);
        }
    }

    @Override
    public int read(byte[] bArr, int i, int i2) throws IOException {
        byte[] bArr2 = bArr;
        int i3 = i;
        int i4 = i2;
        // Starts at -1, so a closed channel reads as end of stream rather than raising an error.
        int i5 = -1;
        switch (this.kind) {
            case 0:
                if (!((ChannelStream) this.source).closed) {
                    try {
                        i5 = ((ChannelStream) this.source).read(bArr2, i3, i4);
                    } catch (InterruptedException e) {
                        throw ((IOException) new IOException().initCause(e));
                    }
                }
                return i5;
            case 2:
                return ((Buffer2) this.source).read(bArr2, i3, i4);
            case 3:
                BufferedSource bufferedSource = (BufferedSource) this.source;
                Buffer2 buffer2 = bufferedSource.buffer;
                if (!bufferedSource.closed) {
                    // Bounds are checked before any refill, so a bad offset or count fails without
                    // touching the upstream.
                    Charsets3.checkOffsetAndCount((long) bArr2.length, (long) i3, (long) i4);
                    // Refills at most 8192 bytes, and only when the buffer is empty. End of stream
                    // upstream returns -1; otherwise the read is served from the buffer.
                    if (buffer2.size == 0 && bufferedSource.source.read(8192, buffer2) == -1) {
                        return -1;
                    }
                    return buffer2.read(bArr2, i3, i4);
                }
                ErrorThrower.throwIoMessage("closed");
                return 0;
            case 4:
                EncryptedEntryStream encryptedEntryStream = (EncryptedEntryStream) this.source;
                int read = encryptedEntryStream.read(bArr2, i3, i4);
                // Only bytes actually read go into the CRC32. For example, with i3 = 10 and read =
                // 5 the checksum takes array positions 10 to 14.
                if (read > 0 && encryptedEntryStream.getEntryInfo() != null) {
                    EntryStreamOpener entryInfo = encryptedEntryStream.getEntryInfo();
                    if (bArr2 != null) {
                        ((CRC32) entryInfo.checksum).update(bArr2, i3, read);
                    } else {
                        entryInfo.getClass();
                    }
                }
                return read;
            default:
                return super.read(bArr2, i3, i4);
        }
    }

    @Override
    public long skip(long j) throws IOException {
        int i = this.kind;
        java.lang.Object obj = this.source;
        switch (i) {
            case 1:
                ((PacketWriter) obj).skip((int) j);
                return j;
            case 4:
                return ((EncryptedEntryStream) obj).skip(j);
            default:
                return super.skip(j);
        }
    }

    @Override
    public java.lang.String toString() {
        switch (this.kind) {
            case 2:
                return ((Buffer2) this.source) + ".inputStream()";
            case 3:
                return ((BufferedSource) this.source) + ".inputStream()";
            default:
                return super.toString();
        }
    }

    @Override
    public final int read() throws IOException {
        java.lang.Object obj = this.source;
        switch (this.kind) {
            case 0:
                byte[] r0 = new byte[1];
                // Reads one byte through the array path and masks it with 255, so byte 0xFF
                // returns 255 and -1 still means end of stream.
                if (read(r0, 0, 1) != -1) {
                    return r0[0] & 255;
                }
                return -1;
            case 1:
                try {
                    return ((PacketWriter) obj).readByte() & 255;
                } catch (BufferException e) {
                    throw new IOException(e);
                }
            case 2:
                Buffer2 buffer2 = (Buffer2) obj;
                // An empty Buffer2 reads as end of stream, since it has no upstream to refill
                // from, unlike kind 3.
                return buffer2.size > 0 ? buffer2.readByte() & 255 : -1;
            case 3:
                BufferedSource bufferedSource = (BufferedSource) obj;
                Buffer2 buffer22 = bufferedSource.buffer;
                if (!bufferedSource.closed) {
                    return (buffer22.size != 0 || bufferedSource.source.read(8192, buffer22) != -1) ? buffer22.readByte() & 255 : -1;
                } else {
                    ErrorThrower.throwIoMessage("closed");
                    return 0;
                }
            default:
                EncryptedEntryStream encryptedEntryStream = (EncryptedEntryStream) obj;
                int read = encryptedEntryStream.read();
                if (read != -1 && encryptedEntryStream.getEntryInfo() != null) {
                    ((CRC32) encryptedEntryStream.getEntryInfo().checksum).update(read);
                }
                return read;
        }
    }
}
