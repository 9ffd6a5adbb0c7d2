package libs;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * OpenPGP packet input stream (RFC 4880, section 4.2). It peeks at the next packet's tag, reads
 * whole packets, and reads plain bytes for the packet bodies. Errors of the underlying stream
 * leave as IOException without being declared, as elsewhere in the packet code.
 */
public final class ObjectStream extends InputStream {
    public final InputStream input;
    private boolean peeked;
    private int peekedByte;

    public ObjectStream(InputStream input) {
        this.input = input;
    }

    @Override
    public int available() {
        try {
            return (this.peeked && this.peekedByte >= 0 ? 1 : 0) + this.input.available();
        } catch (IOException e) {
            throw ObjectStream.<RuntimeException>sneaky(e);
        }
    }

    @Override
    public int read() {
        if (this.peeked) {
            this.peeked = false;
            return this.peekedByte;
        }
        try {
            return this.input.read();
        } catch (IOException e) {
            throw ObjectStream.<RuntimeException>sneaky(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (length == 0) {
            return 0;
        }
        if (this.peeked) {
            int b = read();
            if (b < 0) {
                return -1;
            }
            buffer[offset] = (byte) b;
            return 1;
        }
        try {
            return this.input.read(buffer, offset, length);
        } catch (IOException e) {
            throw ObjectStream.<RuntimeException>sneaky(e);
        }
    }

    /** Reads exactly length bytes, or fails with an EOFException. */
    public void readFully(byte[] buffer, int offset, int length) {
        while (length > 0) {
            int n = read(buffer, offset, length);
            if (n < 0) {
                throw ObjectStream.<RuntimeException>sneaky(new EOFException());
            }
            offset += n;
            length -= n;
        }
    }

    /** The tag of the next packet, without reading it; -1 at the end of the stream. */
    public int nextPacketTag() {
        if (!this.peeked) {
            this.peekedByte = read();
            this.peeked = true;
        }
        int header = this.peekedByte;
        if (header < 0) {
            return header;
        }
        // New format: six tag bits; old format: four tag bits above two length-type bits.
        return (header & 0x40) != 0 ? header & 0x3f : (header & 0x3f) >> 2;
    }

    public int nextTag() {
        return nextPacketTag();
    }

    public int readTag() {
        return nextPacketTag();
    }

    /**
     * Reads the next packet: its header, then its body through a stream limited to the body's
     * length. Tags without a packet class give the body's bytes. Null at the end of the stream.
     */
    public Object readPacket() {
        int header = read();
        if (header < 0) {
            return null;
        }
        if ((header & 0x80) == 0) {
            throw ObjectStream.<RuntimeException>sneaky(new IOException("invalid header encountered"));
        }
        int tag;
        int bodyLength = 0;
        boolean partial = false;
        if ((header & 0x40) != 0) {
            tag = header & 0x3f;
            int first = read();
            if (first < 192) {
                bodyLength = first;
            } else if (first <= 223) {
                bodyLength = ((first - 192) << 8) + read() + 192;
            } else if (first == 255) {
                bodyLength = readInt32();
            } else {
                partial = true;
                bodyLength = 1 << (first & 0x1f);
            }
        } else {
            tag = (header & 0x3f) >> 2;
            switch (header & 3) {
                case 0:
                    bodyLength = read();
                    break;
                case 1:
                    bodyLength = read() << 8 | read();
                    break;
                case 2:
                    bodyLength = readInt32();
                    break;
                default:
                    // Indeterminate length: the body runs to the end of this stream.
                    partial = true;
                    break;
            }
        }
        ObjectStream body = bodyLength == 0 && partial ? this
                : new ObjectStream(new BufferedInputStream(new PartialBodyInputStream(this, partial, bodyLength)));
        switch (tag) {
            case 1:
                return new PgpPublicKeyPacket(body);
            case 3:
                return new SourceItem(body);
            case 4:
                return new FrameHeader(body);
            case 5:
                return new SecretKeyPacket(body);
            case 6:
                return new PubKeyPacket(body);
            case 7:
                return new SecretSubkeyPacket(body);
            case 8:
                return new PacketBody(body);
            case 9:
                return new ContextWrapper2(body);
            case 10:
                return new PngWriter(body);
            case 11:
                return new TaggedByteBlock(body);
            case 14:
                return new SubkeyPacket(body);
            case 18:
                return new ByteValueReader(body);
            case 19:
                return new RandomSeedStream(body, (byte) 1);
            default:
                return body.readToEnd();
        }
    }

    public Object readNext() {
        return readPacket();
    }

    public Object readObject() {
        return readPacket();
    }

    private int readInt32() {
        return read() << 24 | read() << 16 | read() << 8 | read();
    }

    private byte[] readToEnd() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
