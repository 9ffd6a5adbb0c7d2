/*
 * Builds a CipherBase2 on a SizedEngine of size 512, wrapped in an EngineWrapper.
 */
package libs;

public class BufferedStreamBase extends CipherBase2 {
	public BufferedStreamBase() {
		super(new EngineWrapper(new SizedEngine(512)));
	}
}
