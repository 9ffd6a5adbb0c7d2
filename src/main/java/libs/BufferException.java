package libs;

/** Thrown when a PacketWriter is read past its written bytes or holds malformed data. */
public class BufferException extends RuntimeException {
    public BufferException(String message) {
        super(message);
    }
}
