/*
 * A CipherConfig built with flags false and true and a WriterAdapter wrapping a new BinaryWriter.
 */
package libs;

public class DefaultCipherConfig2 extends CipherConfig {

    public DefaultCipherConfig2() {
        super(false, true, new WriterAdapter(new BinaryWriter()));
    }
}
