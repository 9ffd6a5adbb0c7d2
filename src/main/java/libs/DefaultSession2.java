/*
 * A BaseClient built with a new DsBuffer and a DefaultAuth created from byte 2.
 */
package libs;

public class DefaultSession2 extends BaseClient {

	public DefaultSession2() {
		super(new DsBuffer(), new DefaultAuth((byte) 2));
	}
}
