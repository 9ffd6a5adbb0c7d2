package libs;

import java.util.Map;

/**
 * The entries of a zip stream read into memory: entry name to its bytes.
 */
public final class ZipContents {
    public final Map<java.lang.String, byte[]> entries;

    public ZipContents(Map<java.lang.String, byte[]> entries) {
        this.entries = entries;
    }
}
