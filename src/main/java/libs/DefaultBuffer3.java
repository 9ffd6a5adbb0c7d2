/*
 * Session preset built with a FieldBuffer of 256, a new BinaryWriter and type byte 1.
 */
package libs;

public class DefaultBuffer3 extends BaseSession2 {
    public DefaultBuffer3() {
        super(new FieldBuffer(256), new BinaryWriter(), (byte) 1);
    }
}
