package libs;

import java.io.IOException;

/**
 * A Photoshop descriptor value of type "tdta": raw data with a 32-bit length before it.
 */
public final class PsdTdta extends ObjectLogger {
    public final byte[] data;

    public PsdTdta(CountingInputStream4 reader) throws IOException {
        this.data = new byte[reader.readInt()];
        reader.readFully(this.data);
        ObjectLogger.logger.finest("PsdTdta.length: " + this.data.length);
    }

    @Override
    public final String toString() {
        return "tdta:" + this.data.length;
    }
}
