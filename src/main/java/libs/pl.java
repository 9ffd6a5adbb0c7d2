package libs;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes a Cast channel message keeps as unknown fields while it is parsed.
 */
public final class pl extends ByteArrayOutputStream {

    /** The bytes written so far. */
    public final CastMode m() {
        return count == 0 ? CastMode.X : new CastMode(toByteArray());
    }
}
