/*
 * A BaseSession2 built with new SessionSettings, a new BinaryWriter and byte 0.
 */
package libs;

public class DefaultSession3 extends BaseSession2 {
    public DefaultSession3() {
        super(new SessionSettings(), new BinaryWriter(), (byte) 0);
    }
}
