package libs;

/**
 * An OpenPGP compressed data packet (tag 8): the compression algorithm (0 none, 1 ZIP = raw
 * deflate, 2 ZLIB, 3 BZip2), then the compressed packets to the end of the body.
 */
public final class PacketBody {
    public final int algorithm;
    public final ObjectStream input;

    public PacketBody(ObjectStream body) {
        this.algorithm = body.read();
        this.input = body;
    }
}
