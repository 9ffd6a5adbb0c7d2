/*
 * BaseClient preset with a DefaultSerializer, a DefaultAuth of 4 and a DualModeCodec of 11.
 */
package libs;

public class DefaultTransformFactory extends BaseClient {
	// Constructor
	public DefaultTransformFactory() {
		super(new DefaultSerializer(), new DefaultAuth((byte) 4),
				new DualModeCodec((byte) 11));
	}
	
}
