/*
 * Cipher configuration with fixed flags and a new binary writer.
 */
package libs;

public class DefaultSignerConfig extends CipherConfig {
    public DefaultSignerConfig() {
        super(true, false, new WriterAdapter(new BinaryWriter()));
    }
}
