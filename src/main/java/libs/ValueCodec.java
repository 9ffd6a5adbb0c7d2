package libs;

/** Writes a value to a buffer and reads it back. */
public interface ValueCodec {

    void write(final TextBuffer2 out);

    /**
     * Reads back a value in the form write produced it.
     */
    java.lang.Object read(final CastHelper in);

}
