/*
 * SizedConfig fixed at a size of 384.
 */
package libs;

public class Len384Config extends SizedConfig {

	public Len384Config() {
		super(384);
	}
}
