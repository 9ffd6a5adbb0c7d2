/*
 * A BufferBase constructed with the fixed size argument 256.
 */
package libs;

public class Buffer256 extends BufferBase {

    public Buffer256() {
        super(256);
    }
}
