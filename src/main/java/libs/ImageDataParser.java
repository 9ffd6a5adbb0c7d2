/*
 * Parses an image body. Bytes 1-3 name the format, so "PNG" gives mimeType "image/png", and byte 4
 * is the picture type. A description runs from offset 5 to the terminator found by findPadded,
 * which is 2 bytes wide when byte 0 is 1 or 2 and 1 byte otherwise. Every byte after it is image
 * data.
 */
package libs;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class ImageDataParser extends BaseImageParser {
    public ImageDataParser(boolean fromFile, byte[] data) throws ParseException2 {
        super(fromFile, data);
    }

    @Override
    public final void parseBody(byte[] data) {
        java.lang.String str = "unknown";
        try {
            // If the read fails, the format stays "unknown".
            str = BinaryMath.readLatin1(1, 3, data);
        } catch (UnsupportedEncodingException e) {
        }
        this.mimeType = "image/" + str.toLowerCase(Locale.ROOT);
        this.pictureType = data[4];
        int i = BinaryMath.findPadded(5, data[0], data);
        int i2;
        if (i >= 0) {
            this.description = new ImageInfo(data[0], BinaryMath.copyRange(5, i - 5, data));
            i2 = i + ((data[0] == 1 || data[0] == 2) ? 2 : 1);
        } else {
            this.description = new ImageInfo(data[0]);
            i2 = 1;
        }
        this.imageData = BinaryMath.copyRange(i2, data.length - i2, data);
    }
}
