/*
 * Builds a CipherBase2 on a BasicEngine wrapped in a ChainedEngine, passed as an Engine.
 */
package libs;

public class BufferedStreamWrapper extends CipherBase2 {
	public BufferedStreamWrapper() {
		super((Engine) new ChainedEngine(new BasicEngine()));
	}
}
