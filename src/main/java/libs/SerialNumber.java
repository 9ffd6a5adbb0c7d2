/*
 * Holds a serial number as a BigInteger, built from an int or read from a DER value, and prints it
 * in hex.
 */
package libs;

import java.math.BigInteger;

public final class SerialNumber {
    public final BigInteger value;

    @Override
    public final java.lang.String toString() {
        return "SerialNumber: [" + HexFormat.toHex(this.value) + "]";
    }

    public SerialNumber(DerReader derReader) {
        // Tag 2 is the DER INTEGER tag; any other tag is rejected.
        if (derReader.tag != (byte) 2) {
            ErrorThrower.throwIoWithCode(derReader.tag, "DerValue.getBigInteger, not an int ");
            throw null;
        }
        // Reads every byte still available, so any byte left afterwards means trailing data.
        this.value = derReader.reader.readBigInteger(derReader.data.in.available());
        if (derReader.data.in.available() != 0) {
            ErrorThrower.throwIoMessage("Excess SerialNumber data");
            throw null;
        }
    }

    public SerialNumber(int i) {
        this.value = BigInteger.valueOf((long) i);
    }
}
