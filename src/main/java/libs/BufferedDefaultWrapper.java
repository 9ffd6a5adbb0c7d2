/*
 * Builds a CipherBase2 over a DefaultEngine wrapped in a BufferedStream.
 */
package libs;

public class BufferedDefaultWrapper extends CipherBase2 {
    public BufferedDefaultWrapper() {
        super((CipherEngine) new BufferedStream(new DefaultEngine()));
    }
}
