package libs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Kind 14 reads a Photoshop document (PSD, and PSB with its wider lengths) section by section and
 * hands each part to the callbacks its three parts hold: firstPair.first hears the header, which
 * stays in firstPair.second; holder.state is told of every layer record, which a LayerParser reads
 * for the ScriptTable the callback makes; secondPair.second gets the merged image one channel
 * plane at a time (8 bits a sample; 16-bit samples keep their high byte).
 */
public final class ByteWrapper {
    public final byte kind;
    public final Object firstPair;
    public final Object holder;
    public final Object secondPair;

    public DataInputStream in;
    /** Bytes read so far, which sizes the sections that are skipped. */
    public long position;

    public ByteWrapper(byte kind) {
        this.kind = kind;
        this.firstPair = new ConverterPair(null, null, false, kind);
        this.holder = new TaggedHolder(null, kind);
        this.secondPair = new ConverterPair(null, null, false, kind);
    }

    /** Reads the document; a read failure or a malformed document is thrown as it is, unchecked. */
    public void parse(InputStream stream) {
        try {
            readDocument(stream);
        } catch (IOException e) {
            throw ByteWrapper.<RuntimeException>sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void readDocument(InputStream stream) throws IOException {
        in = new DataInputStream(new BufferedInputStream(stream, 65536));
        position = 0;
        // "8BPS"
        if (readInt() != 0x38425053) {
            throw new IOException("Not a Photoshop document");
        }
        int version = readShort();
        skip(6);
        int channels = readShort();
        int height = readInt();
        int width = readInt();
        int depth = readShort();
        int mode = readShort();
        ImageHeader header = new ImageHeader(width, height, channels, depth, mode);
        ConverterPair headerPart = (ConverterPair) firstPair;
        headerPart.second = header;
        if (headerPart.first != null) {
            ((ParserCallback) headerPart.first).headerLoaded(header);
        }
        // Colour mode data, then image resources.
        skip(readInt() & 0xffffffffL);
        skip(readInt() & 0xffffffffL);
        readLayers(version);
        readImage(header, version);
    }

    /** The layer and mask section: each layer record, then the layers' own pixels are skipped. */
    public void readLayers(int version) throws IOException {
        long length = version == 2 ? in.readLong() : readInt() & 0xffffffffL;
        if (version == 2) {
            position += 8;
        }
        long end = position + length;
        if (length > 0) {
            long infoLength = version == 2 ? in.readLong() : readInt() & 0xffffffffL;
            if (version == 2) {
                position += 8;
            }
            if (infoLength > 0) {
                // A negative count says the first alpha channel holds the merged transparency.
                int count = Math.abs((short) readShort());
                ParserCallback layers = (ParserCallback) ((TaggedHolder) holder).state;
                long pixelBytes = 0;
                for (int i = 0; i < count; i++) {
                    LayerParser layer = new LayerParser();
                    if (layers != null) {
                        layers.layerCreated(layer);
                    }
                    pixelBytes += layer.readRecord(this, version);
                }
                skip(pixelBytes);
            }
        }
        skip(end - position);
    }

    /** The merged image: compression, then one plane per channel, raw or PackBits rows. */
    public void readImage(ImageHeader header, int version) throws IOException {
        int compression = readShort();
        int width = header.width;
        int height = header.height;
        int bytesPerSample = header.depth / 8;
        if (bytesPerSample != 1 && bytesPerSample != 2) {
            throw new IOException("Unsupported depth " + header.depth);
        }
        ParserCallback target = (ParserCallback) ((ConverterPair) secondPair).second;
        int rowBytes = width * bytesPerSample;
        int[] rowLengths = null;
        if (compression == 1) {
            rowLengths = new int[header.channels * height];
            for (int i = 0; i < rowLengths.length; i++) {
                rowLengths[i] = version == 2 ? readInt() : readShort();
            }
        } else if (compression != 0) {
            throw new IOException("Unsupported compression " + compression);
        }
        byte[] row = new byte[rowBytes];
        for (int channel = 0; channel < header.channels; channel++) {
            byte[] plane = new byte[width * height];
            for (int y = 0; y < height; y++) {
                if (rowLengths == null) {
                    readFully(row);
                } else {
                    unpackBits(rowLengths[channel * height + y], row);
                }
                for (int x = 0; x < width; x++) {
                    plane[y * width + x] = row[x * bytesPerSample];
                }
            }
            if (target != null) {
                target.channelLoaded(channel, plane);
            }
        }
    }

    /** One PackBits-compressed row of packed bytes into row. */
    public void unpackBits(int packed, byte[] row) throws IOException {
        int out = 0;
        while (packed > 0) {
            int head = (byte) readByte();
            packed--;
            if (head >= 0) {
                int count = head + 1;
                for (int i = 0; i < count; i++) {
                    byte value = (byte) readByte();
                    if (out < row.length) {
                        row[out++] = value;
                    }
                }
                packed -= count;
            } else if (head != -128) {
                int count = 1 - head;
                byte value = (byte) readByte();
                packed--;
                for (int i = 0; i < count && out < row.length; i++) {
                    row[out++] = value;
                }
            }
        }
    }

    public int readByte() throws IOException {
        position++;
        return in.readUnsignedByte();
    }

    public int readShort() throws IOException {
        position += 2;
        return in.readUnsignedShort();
    }

    public int readInt() throws IOException {
        position += 4;
        return in.readInt();
    }

    public void readFully(byte[] buffer) throws IOException {
        in.readFully(buffer);
        position += buffer.length;
    }

    public void skip(long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
            position += skipped;
        }
    }
}
