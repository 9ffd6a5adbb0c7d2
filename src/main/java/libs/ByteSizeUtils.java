/*
 * Computes encoded byte sizes, and estimates how many bytes an input stream can supply, falling
 * back to the JVM's maximum heap size when the length is unknown.
 */
package libs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public abstract class ByteSizeUtils {
    public static final long maxMemory = Runtime.getRuntime().maxMemory();

    /**
     * Lengths up to 127 take 1 byte; larger ones take one lead byte plus one per significant byte,
     * so 300 (0x01 0x2C) gives 3.
     */
    public static int sizeOfLengthPrefix(int length) {
        if (length <= 127) {
            return 1;
        }
        int value = length;
        int bytesNeeded = 1;
        while (true) {
            value >>>= 8;
            if (value == 0) {
                break;
            }
            bytesNeeded++;
        }
        int resultSize = 1;
        for (int shift = (bytesNeeded - 1) * 8; shift >= 0; shift -= 8) {
            resultSize++;
        }
        return resultSize;
    }

    /**
     * Values below 31 take 1 byte and values below 128 take 2; larger values take 1 plus their
     * count of 7-bit groups, so 300 gives 3 and 16384 gives 4.
     */
    public static int sizeOfVarint(int value) {
        if (value < 31) {
            return 1;
        }
        if (value < 128) {
            return 2;
        }
        byte[] buf = new byte[5];
        int index = 4;
        buf[4] = (byte) (value & 127);
        do {
            value >>= 7;
            index--;
            buf[index] = (byte) ((value & 127) | 128);
        } while (value > 127);
        // index drops once for each 7-bit group after the first, so 6 minus index is the group
        // count plus one.
        return 6 - index;
    }

    public static int estimateAvailable(InputStream stream) {
        if (stream instanceof WrappedInputStream) {
            return ((WrappedInputStream) stream).getLimit();
        }
        if (stream instanceof SizedInputStream) {
            return (int) Math.min(((SizedInputStream) stream).size, Integer.MAX_VALUE);
        }
        if (stream instanceof ByteStream) {
            return ((ByteStream) stream).available();
        }
        if (stream instanceof FileInputStream) {
            try {
                FileChannel channel = ((FileInputStream) stream).getChannel();
                // A missing channel, or a size of 2^31-1 or more, falls through to the heap-based
                // estimate, and so does an IOException.
                long size = channel != null ? channel.size() : 2147483647L;
                if (size < 2147483647L) {
                    return (int) size;
                }
            } catch (IOException e) {
            }
        }
        if (maxMemory > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        return (int) maxMemory;
    }
}
