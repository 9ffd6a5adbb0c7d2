package libs;

import java.io.IOException;

/**
 * The source a file system writes from: opens the content to upload or copy, starting at a given
 * offset, through the KeyLookup that produces it.
 */
public final class ContentSource {
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final KeyLookup opener;

    public ContentSource(KeyLookup opener) {
        this.opener = opener;
    }

    /** Opens the content from offset on; an opener that yields nothing is an I/O failure. */
    public BoundedStream open(long offset) {
        BoundedStream stream = opener.lookup(offset);
        if (stream == null || stream.input == null) {
            throw sneakyThrow(new IOException("cannot open source"));
        }
        return stream;
    }
}
