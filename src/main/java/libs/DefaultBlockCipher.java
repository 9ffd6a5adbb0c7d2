/*
 * Binds BaseCipher to a BufferConfig around an Rc2Engine, with fixed arguments 2, 1, 40 and 8.
 */
package libs;

public class DefaultBlockCipher extends BaseCipher {
    public DefaultBlockCipher() {
        super(new BufferConfig(new Rc2Engine()), 2, 1, 40, 8);
    }
}
