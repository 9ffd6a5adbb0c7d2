/*
 * Reads the line.separator system property as a privileged action, giving null if it is unset.
 */
package libs;

import java.security.PrivilegedAction;

public final class LineSeparatorAction implements PrivilegedAction {
	@Override
	public final java.lang.Object run() {
		return java.lang.System.getProperty("line.separator");
	}
}
