/*
 * Checked exception whose message is the name, with an internal flag alongside.
 */
package exceptions;

public class InternalLockException extends Exception {

	public final boolean internal;

	public InternalLockException(String name, boolean isInternal) {
		super(name);
		internal = isInternal;
	}
}
