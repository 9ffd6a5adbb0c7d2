/*
 * Declares one method that supplies a Theme and may fail with IOException.
 */
package libs;

import java.io.IOException;

public interface ThemeProvider {
	public Theme getTheme() throws IOException;
}
