package libs;

/**
 * The header of a Photoshop document: size, channel count, bits per sample and colour mode.
 * colorType sorts the mode for drawing: 1 RGB, 2 a single grey channel (grayscale, bitmap and
 * duotone), 3 any other mode, drawn from its first three channels.
 */
public final class ImageHeader {
    public final int width;
    public final int height;
    public final int channels;
    public final int depth;
    public final int mode;
    public final int colorType;

    public ImageHeader(int width, int height, int channels, int depth, int mode) {
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.depth = depth;
        this.mode = mode;
        this.colorType = mode == 3 ? 1 : mode == 0 || mode == 1 || mode == 8 ? 2 : 3;
    }
}
