/*
 * Single-method contract yielding an Entry, where the read may fail with IOException.
 */
package libs;

import java.io.IOException;

public interface KeyFormat {
	public Entry getResponse() throws IOException;
}
