package libs;

public class LargeBuffer extends BufferBase {
    /**
     * Passes 512 to BufferBase; everything else is inherited unchanged.
     */
    public LargeBuffer() {
        super(512);
    }
}
