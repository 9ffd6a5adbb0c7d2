/*
 * Writes each code point in the inclusive range low to high as a decimal character reference; for
 * example, 233 becomes &#233;. Code points outside the range are left unwritten, and the method
 * returns false for them.
 */
package libs;

import java.io.IOException;
import java.io.StringWriter;

public final class NumericEntityWriter extends CharEntityTranslator {
	public final int high;
	public final int low;

	public NumericEntityWriter(int low, int high) {
		this.low = low;
		this.high = high;
	}

	@Override
	public final boolean translate(int codePoint, StringWriter stringWriter) throws IOException {
		if (codePoint < this.low || codePoint > this.high) {
			return false;
		}
		stringWriter.write("&#");
		stringWriter.write(Integer.toString(codePoint, 10));
		stringWriter.write(';');
		return true;
	}
}
