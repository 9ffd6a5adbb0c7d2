package libs;

import java.io.IOException;

/**
 * A Photoshop descriptor value of type "bool": one byte, nonzero for true.
 */
public final class PsdBool extends ObjectLogger {
    public final boolean value;

    public PsdBool(CountingInputStream4 reader) throws IOException {
        this.value = reader.readByte() != 0;
        ObjectLogger.logger.finest("PsdBool.value: " + this.value);
    }

    @Override
    public final String toString() {
        return "bool:" + this.value;
    }
}
