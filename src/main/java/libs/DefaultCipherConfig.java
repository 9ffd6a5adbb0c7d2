/*
 * Builds a BaseClient from a new BinaryReader, DefaultAuth given 4 and DualModeCodec given 11.
 */
package libs;

public class DefaultCipherConfig extends BaseClient {

	public DefaultCipherConfig() {
		super(new BinaryReader(), new DefaultAuth((byte) 4), new DualModeCodec((byte) 11));
	}
}
