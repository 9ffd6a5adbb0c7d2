/*
 * Fixes every PbeKeyFactory argument: an empty name, Constants.pbeMd5Des, true, then 0, 0, 64, 64.
 */
package libs;

public class DefaultBuffer extends PbeKeyFactory {

	public DefaultBuffer() {
		super("", Constants.pbeMd5Des, true, 0, 0, 64, 64);
	}
}
