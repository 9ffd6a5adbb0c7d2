/*
 * A BaseSession2 built from a DefaultSource, a BinaryWriter and the byte 0.
 */
package libs;

public class DefaultPairCipher extends BaseSession2 {

    public DefaultPairCipher() {
        super(new DefaultSource(), new BinaryWriter(), (byte) 0);
    }
}
