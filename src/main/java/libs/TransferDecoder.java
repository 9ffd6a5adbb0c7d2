/*
 * Decodes MIME transfer-encoded content. decodeStream wraps a stream in a quoted-printable or
 * base64 decoder chosen from the encoding value, and decodeToFile writes that decoded stream into
 * a file.
 */
package libs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TransferDecoder {

    public static final Pattern NEWLINE_PATTERN = Pattern.compile("\r|\n");

    /**
     * Returns a holder pointing at the written file. A DecodeException3 closes both streams and
     * yields null; any other failure closes them and is rethrown. Closing inputStream also closes
     * the decoder wrapped around it.
     */
    public static FileHolder decodeToFile(InputStream inputStream, File file, String encoding) throws IOException {
        FileHolder fileDeco = null;
        FileOutputStream fos = null;
        try {
            inputStream = TransferDecoder.decodeStream(inputStream, encoding);
            fileDeco = new FileHolder();
            fileDeco.file = file;
            fos = new FileOutputStream(fileDeco.file);
            IoUtils.copy(inputStream, fos);
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(inputStream);
        } catch (DecodeException3 decodeException3) {
            fileDeco = null;
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(inputStream);
        } catch (Throwable th) {
            IoUtils.closeQuietly(fos);
            IoUtils.closeQuietly(inputStream);
            throw th;
        }
        return fileDeco;
    }

    /**
     * Empty or unrecognized encodings return the stream unchanged. For example, "Base64; x=y"
     * followed by CRLF has its line breaks removed, keeps "Base64" before the first semicolon,
     * trimmed, and matches base64 regardless of case.
     */
    public static InputStream decodeStream(InputStream inputStream, String encoding) {
        if (!StringUtils2.isEmpty(encoding)) {
            String parseHeaderValue = null;
            if (encoding != null) {
                Matcher matcher = TransferDecoder.NEWLINE_PATTERN.matcher(encoding);
                if (matcher.find()) {
                    matcher.reset();
                    encoding = matcher.replaceAll("");
                }
                String[] split = encoding.split(";");
                parseHeaderValue = split[0];
                parseHeaderValue = parseHeaderValue.trim();
            }
            if ("quoted-printable".equalsIgnoreCase(parseHeaderValue)) {
                inputStream = new QuotedPrintableStream(inputStream);
            } else if ("base64".equalsIgnoreCase(parseHeaderValue)) {
                inputStream = new android.util.Base64InputStream(inputStream, android.util.Base64.DEFAULT);
            }
        }
        return inputStream;
    }

}
