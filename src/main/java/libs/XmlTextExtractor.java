package libs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads the start of an XML document for a text preview: at most maxChars characters, cut after
 * the first maxElements elements that open with tag (such as "<w:r", a run of a Word document).
 * Between two such elements a line break is put, so the runs stay apart once the tags are
 * stripped.
 */
public final class XmlTextExtractor {
    public static String extract(InputStream in, Charset charset, int maxChars, int maxElements, String tag) throws IOException {
        Reader reader = new InputStreamReader(in, charset);
        char[] buffer = new char[Math.max(maxChars, 1)];
        int length = 0;
        int read;
        while (length < buffer.length && (read = reader.read(buffer, length, buffer.length - length)) > 0) {
            length += read;
        }
        String text = new String(buffer, 0, length);
        StringBuilder out = new StringBuilder();
        int start = text.indexOf(tag);
        int count = 0;
        while (start >= 0 && count < maxElements) {
            int next = text.indexOf(tag, start + tag.length());
            if (count > 0) {
                out.append('\n');
            }
            out.append(text, start, next < 0 ? text.length() : next);
            start = next;
            count++;
        }
        return out.toString();
    }
}
