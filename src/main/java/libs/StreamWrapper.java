/*
 * Wraps an OutputStream in CoreWriter with a zero byte flag.
 */
package libs;

import java.io.OutputStream;

public final class StreamWrapper extends CoreWriter {

    public StreamWrapper(OutputStream outputstream) {
        super(outputstream, (byte)0);
    }
}
