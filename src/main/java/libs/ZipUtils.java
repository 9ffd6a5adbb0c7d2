package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Calendar;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public abstract class ZipUtils {
    public static final Pattern backslashPattern = Pattern.compile("\\\\");

    public static java.lang.String normalizePath(java.lang.String path) {
        if (path == null) {
            return null;
        }
        java.lang.String normalized = backslashPattern.matcher(path).replaceAll("/");
        // The path must be non-empty, since charAt(0) throws on an empty string. Example: "a\b\"
        // becomes "/a/b".
        if (normalized.charAt(0) != '/') {
            normalized = "/".concat(normalized);
        }
        // drop a trailing slash
        return normalized.charAt(normalized.length() - 1) == '/' ? StringHelper.trimEnds(1, 0, normalized) : normalized;
    }

    public static long computeCrc32(FileEntry7 zipEntry, Thread thread) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = zipEntry.openStream(0L);
            byte[] buffer = new byte[16384];
            CRC32 crc32 = new CRC32();
            do {
                // The entry is read in 16 KiB chunks. The given thread's interrupt flag is checked
                // after each chunk, and an interrupt aborts with InterruptedIOException; the
                // stream is closed on every exit.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return crc32.getValue();
                }
                crc32.update(buffer, 0, read);
            } while (!thread.isInterrupted());
            throw new InterruptedIOException();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public static int toDosTime(long time) {
        // The fields come from the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(1);
        if (year < 1980) {
            // DOS date of 1980-01-01 00:00:00
            return 2162688;
        }
        // + binds tighter than <<, so the zero-based month becomes 1 to 12 before shifting.
        // Example: 2000-03-15 10:20:30 packs 20<<25, 3<<21, 15<<16, 10<<11, 20<<5.
        int packed = (year - 1980) << 25 | calendar.get(2) + 1 << 21 | calendar.get(5) << 16 | calendar.get(11) << 11 | calendar.get(12) << 5;
        // Seconds are stored in 2-second units, so 30 becomes 15 and odd seconds round down.
        return (calendar.get(13) >> 1) | packed;
    }
}
