/*
 * Writes one PEM block: a BEGIN line with the object's type, optional name: value headers closed
 * by a blank line, the Base64 body in 64-character lines, and an END line. The content is encoded
 * into an in-memory stream first, then copied out line by line through lineBuffer.
 */
package libs;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

public final class PemWriter extends BufferedWriter {
    public final char[] lineBuffer;

    public PemWriter(OutputStreamWriter writer) {
        super(writer);
        // This length sets the body line width at 64 characters.
        this.lineBuffer = new char[64];
        String newline = LineSeparators.NEWLINE;
    }

    public final void writePemObject(PemObject pemObject) throws IOException {
        String type = pemObject.type;
        write("-----BEGIN " + type + "-----");
        newLine();
        List headers = pemObject.headers;
        if (!headers.isEmpty()) {
            Iterator it = headers.iterator();
            while (it.hasNext()) {
                StringPair header = (StringPair) it.next();
                write(header.name);
                write(": ");
                write(header.value);
                newLine();
            }
            newLine();
        }
        byte[] content = pemObject.content;
        // Initial capacity is the padded Base64 length, for example 10 bytes give (12 / 3) * 4 =
        // 16 characters.
        int length = ((content.length + 2) / 3) * 4;
        GrowableByteStream stream = new GrowableByteStream(length);
        try {
            Base642.ENCODER.encode(0, content.length, stream, content);
        } catch (Exception e) {
            throw new WrappedIOException(ErrorUtils.appendExceptionMessage(e, new StringBuilder("exception encoding base64 string: ")), e);
        }
        byte[] byteArray = stream.toByteArray();
        // The Base64 text is written in lines of at most lineBuffer.length characters.
        for (int i = 0; i < byteArray.length; i += this.lineBuffer.length) {
            int count = 0;
            char[] chars;
            while (true) {
                chars = this.lineBuffer;
                // A line stops at 64 characters or at the end of the data, so 100 encoded
                // characters become lines of 64 and 36; Base64 bytes are ASCII, so each casts
                // directly to a char.
                if (count == chars.length || i + count >= byteArray.length) {
                    break;
                }
                chars[count] = (char) byteArray[i + count];
                count++;
            }
            write(chars, 0, count);
            newLine();
        }
        write("-----END " + type + "-----");
        newLine();
    }
}
