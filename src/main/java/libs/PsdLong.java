package libs;

import java.io.IOException;

/**
 * A Photoshop descriptor value of type "long": one big-endian 32-bit integer.
 */
public final class PsdLong extends ObjectLogger {
    public final int value;

    public PsdLong(CountingInputStream4 reader) throws IOException {
        this.value = reader.readInt();
        ObjectLogger.logger.finest("PsdLong.value: " + this.value);
    }

    @Override
    public final String toString() {
        return "long:" + this.value;
    }
}
