/*
 * Reads an enum descriptor as two length-prefixed strings, a type id and then a value. It logs
 * both at finest level and prints them as enum:<typeId:value>.
 */
package libs;

import java.io.IOException;

public final class PsdEnum extends ObjectLogger {
    public final String typeId;
    public final String value;

    public PsdEnum(CountingInputStream4 reader) throws IOException {
        int i2 = reader.readInt();
        // A stored length of 0 is read as length 4 instead; the value below follows the same rule.
        if (i2 == 0)
            i2 = 4;
        this.typeId = reader.readString(i2);
        i2 = reader.readInt();
        if (i2 == 0)
            i2 = 4;
        this.value = reader.readString(i2);
        ObjectLogger.logger.finest("PsdEnum.typeId " + this.typeId + " PsdEnum.value: " + this.value);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("enum:<");
        stringBuilder.append(this.typeId);
        stringBuilder.append(":");
        return StringBuilders.concat(stringBuilder, this.value, ">");
    }
}
