package libs;

/** One channel of a layer's pixel data: its id (0 red, 1 green, 2 blue, -1 alpha) and bytes. */
public final class ChannelData {
    public final int id;
    public final byte[] data;

    public ChannelData(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
