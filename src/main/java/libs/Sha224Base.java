/*
 * Passes a FieldBuffer of 224, a new BinaryWriter and byte 0 to BaseSession2.
 */
package libs;

public class Sha224Base extends BaseSession2 {
    public Sha224Base() {
        super(new FieldBuffer(224), new BinaryWriter(), (byte) 0);
    }
}
