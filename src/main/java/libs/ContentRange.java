package libs;

import java.nio.charset.Charset;

/**
 * Byte range from start to end with a type code; the two-argument constructor sets contentType to
 * 0.
 */
public class ContentRange {

    public final long start;
    public long end; // Mutable to handle actual chunk end

    public ContentRange(long start, long end) {
        this.start = start;
        this.end = end;
        this.contentType = 0;
    }

    public ContentRange(int type, long start, long end) {
        this.start = start;
        this.end = end;
        this.contentType = type;
    }

    @Override
    public java.lang.String toString() {
        return "contentType > " + contentType + "content > " + start + "-" + end;
    }

    public final int contentType;


    /**
     * Maps a Windows code page number to its charset, or null when it is not known.
     */
    public static Charset getCharset(int codePage) {
        switch (codePage) {

            case 65001:
                return Charsets.UTF_8;
            case 65002:
                return Charsets.forName("UTF-16");
            case 1252:
                return Charsets.forName("Cp1252");
        }
        return null;
    }


    /**
     * Returns null on any failure, leaving end unchanged. On success end becomes the number of
     * bytes read, which is a length, not an offset.
     */
    public final byte[] readChunk(FileEntry7 entry) {
        byte[] buffer = null;
        try {
            // Open stream at specified offset
            java.io.InputStream is = entry.openStream(start);

            buffer = ThreadUtils.readBytes(
                    is, 2048, end, true);
            // Update end to actual chunk size
            end = buffer.length;

        } catch (Throwable e) {
            // Stream reading failed - will return null
        }
        return buffer;

    }

}
