/*
 * Reads and writes a public key made of a curve object identifier and one unsigned integer. The
 * integer is length-prefixed by its bit count. The constructor rebuilds a full DER OID from a
 * length byte and its contents, then reads a 16-bit bit length and that many bytes, rounded up.
 * encode writes the same layout back: the OID without its tag byte, two bit-length bytes, then the
 * magnitude.
 */
package libs;

import java.math.BigInteger;

public abstract class PublicKeyEncodingBase extends AbstractKeyAgreement implements Marker11 {

    public final Asn1ObjectIdentifier oid;

    public final BigInteger value;

    public PublicKeyEncodingBase(ObjectStream in) {

        int i = in.read();
        // A length byte of 0 or 255 is refused, so only OIDs of 1 to 254 content bytes are read.
        if (i == 0 || i == 255) {
            ErrorThrower.throwIoMessage("future extensions not yet implemented.");
            throw null;
        }
        byte[] bArr = new byte[i + 2];
        in.readFully(bArr, 2, i);
        // Prefixes the DER OBJECT IDENTIFIER tag (6) and the length so the bytes form a complete
        // encoding for getInstance.
        bArr[0] = 6;
        bArr[1] = (byte) i;

        Asn1ObjectIdentifier objectIdentifier = Asn1ObjectIdentifier.getInstance(bArr);

        this.oid = objectIdentifier;

        // The big-endian 16-bit bit count is turned into whole bytes: 0x01 0x07 is 263 bits, so
        // (263 + 7) / 8 = 33 bytes are read.
        int i2 = (((in.read() << 8) | in.read()) + 7) / 8;

        byte[] bArr2 = new byte[i2];
        in.readFully(bArr2, 0, i2);

        // Signum 1 makes the bytes an unsigned magnitude, so a leading high bit never gives a
        // negative value.
        this.value = new BigInteger(1, bArr2);
    }

    @Override
    public void encode(DelegatingOutputStream outputStream) {
        byte[] objId = oid.getEncoded();
        // Drops the tag byte and writes the length byte plus contents, mirroring what the
        // constructor reads.
        outputStream.write(objId, 1, objId.length - 1);

        if (this.value.signum() < 0) {
            ErrorThrower.throwIllegalArgumentMessage("value must not be null, or negative");
            return;
        }
        // The bit length goes out as two big-endian bytes, so values wider than 65535 bits cannot
        // be represented.
        int bitLength = this.value.bitLength();
        outputStream.write(bitLength >> 8);
        outputStream.write(bitLength);
        byte[] byteArray = this.value.toByteArray();
        // toByteArray adds a leading zero byte when the top bit of the magnitude is set. Dropping
        // it keeps the byte count equal to (bitLength + 7) / 8, for example 32 bytes instead of 33
        // for a 256-bit value.
        if (byteArray[0] == 0) {
            outputStream.write(byteArray, 1, byteArray.length - 1);
        } else {
            outputStream.write(byteArray, 0, byteArray.length);
        }
    }

}
