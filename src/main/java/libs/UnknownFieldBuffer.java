package libs;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes a Cast channel message keeps as unknown fields while it is parsed.
 */
public final class UnknownFieldBuffer extends ByteArrayOutputStream {

    /** The bytes written so far. */
    public final CastMode bytes() {
        return count == 0 ? CastMode.X : new CastMode(toByteArray());
    }
}
