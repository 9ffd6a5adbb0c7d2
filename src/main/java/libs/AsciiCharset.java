/*
 * Holds one shared US-ASCII Charset, looked up once by name.
 */
package libs;

import java.nio.charset.Charset;

public abstract class AsciiCharset {
	public static final Charset US_ASCII = Charsets.forName("US-ASCII");
}
