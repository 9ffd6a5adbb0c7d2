/*
 * Builds a BaseSession2 from a new DsBuffer, BinaryWriter and byte 1.
 */
package libs;

public class DefaultPipeline extends BaseSession2 {
	public DefaultPipeline() {
		super(new DsBuffer(), new BinaryWriter(), (byte) 1);
	}
}
