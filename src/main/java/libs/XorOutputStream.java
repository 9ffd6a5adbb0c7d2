/*
 * Writes to a file after XORing each byte with a repeating key taken from the key string's UTF-8
 * bytes.
 */
package libs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class XorOutputStream extends FileOutputStream {
    public final byte[] key;
    /**
     * Counts bytes across all write calls, so the key cycle continues where the previous write
     * stopped.
     */
    public int position = 0;

    public XorOutputStream(File file, String key) throws FileNotFoundException {
        super(file);
        this.key = StringUtils2.getBytesOrDefault(key, "UTF-8");
    }

    @Override
    public final void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public final void write(byte[] buffer, int offset, int count) throws IOException {
        byte[] encoded = new byte[count];
        for (int index = 0; index < count; index++) {
            // Example: with a 3-byte key and position 4, this byte uses key[1].
            encoded[index] = (byte) (buffer[offset + index] ^ key[position++ % key.length]);
        }
        super.write(encoded, 0, count);
    }

    @Override
    public final void write(int oneByte) throws IOException {
        super.write(oneByte ^ key[position++ % key.length]);
    }
}
