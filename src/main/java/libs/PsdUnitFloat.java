package libs;

import java.io.IOException;

/**
 * A Photoshop descriptor value with a unit ("UntF"): the four-character unit code, such as
 * "#Pxl" or "#Prc", then the value as a double.
 */
public final class PsdUnitFloat extends ObjectLogger {
    public final String unit;
    public final double value;

    public PsdUnitFloat(CountingInputStream4 reader) throws IOException {
        this.unit = reader.readString(4);
        this.value = reader.readDouble();
        ObjectLogger.logger.finest("PsdUnitFloat.unit: " + this.unit + " PsdUnitFloat.value: " + this.value);
    }

    @Override
    public final String toString() {
        return "UntF:" + this.unit + ":" + this.value;
    }
}
