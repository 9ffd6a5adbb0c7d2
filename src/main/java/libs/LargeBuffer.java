package libs;

public class LargeBuffer extends BaseBuffer {
    /**
     * Passes 512 to BaseBuffer; everything else is inherited unchanged.
     */
    public LargeBuffer() {
        super(512);
    }
}
