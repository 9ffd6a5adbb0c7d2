/*
 * Reads the code point at index n, returns 1 if isSurrogate accepts it and 0 otherwise, and writes
 * nothing itself. The default check accepts 55296 to 57343, the UTF-16 surrogate range.
 */
package libs;

import java.io.IOException;
import java.io.StringWriter;

public abstract class SurrogateEscaper extends HtmlBuilder {


    public boolean isSurrogate(final int n, final StringWriter stringWriter) throws IOException {
        return n >= 55296 && n <= 57343;
    }


    @Override
    public final int escape(final String s, int n, final StringWriter stringWriter) throws IOException {

        // codePointAt returns the combined supplementary code point when a valid surrogate pair
        // starts at n, so only an unpaired surrogate yields a value in the range.
        n = Character.codePointAt(s, n);

        return this.isSurrogate(n, stringWriter) ? 1 : 0;
    }
}
