package libs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ExifReader {

    public static final byte[] exifHeader;
    public static final int[] typeSizes;
    public final Wrapper2 reader;

    public ExifReader(InputStream stream, ArrayPool pool) {
        if (stream == null) {
            throw null;
        }
        reader = new Wrapper2(stream, (byte)13);
    }

    public final int detectImageType() {
        try {
            InputStream stream = (InputStream) reader.target;
            int firstShort = reader.readUInt16BE();
            if (firstShort == 65496) {
                return 1;
            }
            int signature = ((firstShort << 16) & -65536) | (65535 & reader.readUInt16BE());
            if (signature == -1991225785) {
                reader.skipBytes(21);
                return stream.read() >= 3 ? 2 : 3;
            }
            if (signature >> 8 == 4671814) {
                return 0;
            }
            if (signature == 1380533830) {
                reader.skipBytes(4);
                if ((((reader.readUInt16BE() << 16) & -65536) | (65535 & reader.readUInt16BE())) == 1464156752) {
                    int secondSignature = ((reader.readUInt16BE() << 16) & -65536) | (65535 & reader.readUInt16BE());
                    if ((secondSignature & -256) == 1448097792) {
                        int thirdSignature = secondSignature & 255;

                        if (thirdSignature == 88) {
                            reader.skipBytes(4);
                            if ((stream.read() & 16) != 0) {
                                return 4;
                            }
                            return 5;
                        } else if (thirdSignature == 76) {
                            reader.skipBytes(4);
                            if ((stream.read() & 8) != 0) {
                                return 4;
                            }
                            return 5;
                        } else {
                            return 5;
                        }
                    }
                }
            }

            return 6;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final int readOrientation(int length, byte[] data) throws IOException {
        int read, remaining = length;
        while (remaining > 0 && (read = ((InputStream) reader.target).read(data, length - remaining, remaining)) != -1) {
            remaining -= read;
        }
        if (length - remaining != length) {
            return -1;
        } else if (data == null || length <= exifHeader.length) {
            return -1;
        } else {
            boolean isExif = true;

            for (int i = 0; i < exifHeader.length; i++) {
                if (data[i] != exifHeader[i]) {
                    isExif = false;
                    break;
                }
            }

            if (isExif) {
                ByteBuffer exifBuffer = (ByteBuffer) ((ByteBuffer) ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)).limit(length);
                short byteOrderIdentifier = exifBuffer.getShort(6);
                ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

                switch (byteOrderIdentifier) {
                    case 18761:
                        byteOrder = ByteOrder.LITTLE_ENDIAN;
                        break;
                    default:
                        break;
                }

                exifBuffer.order(byteOrder);
                int offset = exifBuffer.getInt(10);

                int numDirectoryEntries = exifBuffer.getShort(offset + 6);
                int tagOffset;
                short tagIndex;

                for (int i = 0; i < numDirectoryEntries; i++) {
                    tagOffset = offset + 8 + (i * 12);
                    tagIndex = exifBuffer.getShort(tagOffset);

                    // 274 is the orientation tag
                    if (tagIndex == 274) {
                        short tagType = exifBuffer.getShort(tagOffset + 2);
                        if (tagType >= 1 && tagType <= 12) {
                            int valueCount = exifBuffer.getInt(tagOffset + 4);
                            if (valueCount >= 0) {
                                int byteCount = valueCount * typeSizes[tagType];
                                if (byteCount <= 4) {
                                    int valueOffset = tagOffset + 8;
                                    if (valueOffset >= 0 && valueOffset <= exifBuffer.remaining() && byteCount >= 0 && byteCount + valueOffset <= exifBuffer.remaining()) {
                                        return tagType == 4 ? exifBuffer.getInt(valueOffset) : exifBuffer.getShort(valueOffset);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return -1;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        exifHeader = StringUtils2.getBytesOrNull("Exif\u0000\u0000", Charsets.ASCII);
        typeSizes = new int[]{0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};
    }
}
