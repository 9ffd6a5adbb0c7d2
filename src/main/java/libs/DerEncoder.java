package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * A growing buffer of DER-encoded values: each write appends one value's tag, length and
 * contents, and toByteArray gives the encoding so far.
 */
public class DerEncoder extends ByteArrayOutputStream {

    public DerEncoder() {
    }

    /** INTEGER: the two's-complement bytes of the value. */
    public void writeInteger(BigInteger value) {
        writeValue((byte) 0x02, value.toByteArray());
    }

    public void writeOctetString(byte[] octets) {
        writeValue((byte) 0x04, octets);
    }

    /** A constructed value under tag whose contents are everything written to value. */
    public void writeTagged(byte tag, DerEncoder value) {
        writeValue(tag, value.toByteArray());
    }

    /**
     * A constructed value under tag holding the items' encodings in DER set order: ascending as
     * unsigned bytes.
     */
    public void writeTagged(byte tag, Writable[] items) throws IOException {
        byte[][] encodings = new byte[items.length][];
        for (int i = 0; i < items.length; i++) {
            DerEncoder item = new DerEncoder();
            items[i].writeTo(item);
            encodings[i] = item.toByteArray();
        }
        Arrays.sort(encodings, (a, b) -> {
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                if (a[i] != b[i]) {
                    return (a[i] & 0xff) - (b[i] & 0xff);
                }
            }
            return a.length - b.length;
        });
        DerEncoder contents = new DerEncoder();
        for (byte[] encoding : encodings) {
            contents.write(encoding, 0, encoding.length);
        }
        writeTagged(tag, contents);
    }

    public void writeValue(byte tag, byte[] contents) {
        write(tag);
        writeLength(contents.length);
        write(contents, 0, contents.length);
    }

    /** Short form below 128, else 0x80 plus the count of the length's big-endian bytes. */
    public void writeLength(int length) {
        if (length < 128) {
            write(length);
            return;
        }
        int count = 0;
        for (int rest = length; rest != 0; rest >>>= 8) {
            count++;
        }
        write(0x80 | count);
        for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
            write(length >>> shift);
        }
    }
}
