/*
 * Checks the first 21 bytes of a stream for a WebP file in the VP8X form whose flags byte has bit
 * 0x2 set, restoring the stream position afterwards. On a supported device at API 17 only, a
 * static block decodes just the bounds of an embedded image once when the class loads, discarding
 * the result.
 */
package libs;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

public abstract class WebpHeaders {

    // Decodes the bounds of a tiny WebP image once on API 17
    static {
        if (DeviceInfo.isSupported() && DeviceInfo.sdkInt() == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String base64 = "UklGRkoAAABXRUJQVlA4WAoAAAAQAAAAAAAAAAAAQUxQSAwAAAARBxAR/Q9ERP8DAABWUDggGAAAABQBAJ0BKgEAAQAAAP4AAA3AAP7mtQAAAA==";
            byte[] imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length, options);
        }
    }


    public static boolean isWebp(InputStream instream) throws IOException {
        // The stream must support mark and reset; reads loop because one read may return fewer
        // bytes, and a short stream leaves zeros that fail the first check.
        instream.mark(21);

        byte[] buffer = new byte[21];
        int total = 0;
        int n;
        while (total < 21 && (n = instream.read(buffer, total, 21 - total)) != -1) {
            total += n;
        }
        instream.reset();
        final BufferReader bo = new BufferReader((byte) 3, buffer);
        int magick = (bo.readShort() << 16 & 0xffff0000) | (bo.readShort() & 0xffff);

        if (magick != 0x52494646) {
            return false;
        }
        bo.readInt(); // skip chunk size
        magick = (bo.readShort() << 16 & 0xffff0000) | (bo.readShort() & 0xffff);
        if (magick != 0x57454250) {
            return false;
        }
        magick = (bo.readShort() << 16 & 0xffff0000) | (bo.readShort() & 0xffff);

        // VP8 and VP8L data give false; only VP8X reaches its flags byte, at offset 20, the last
        // one read.
        if (magick == 0x56503820) {  // "VP8 "
            return false;
        }
        if (magick == 0x5650384c) { // "VP8L"
            bo.readInt();
            bo.readByte();
            return false;
        }
        if (magick == 0x56503858) { // "VP8X"

            bo.readInt();

            int flags = bo.readByte();
            return (flags & 0x2) != 0;
        }
        return false;
    }
}
