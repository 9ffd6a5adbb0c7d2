/*
 * Holds a seed and an info byte array, with handling chosen by a kind byte. Kind 1 stores both
 * arrays as given and prints the seed in hex. Other kinds require a non-empty seed, keep copies of
 * both arrays and turn a null info into an empty array. writeTo emits the seed and then the info,
 * each as a block with its length.
 */
package libs;

import java.util.Arrays;

public final class KdfParams {
    public final byte kind;
    public final byte[] seed;
    public final byte[] info;

    public KdfParams(byte[] bArr, byte[] bArr2, byte b) {
        this.kind = b;
        switch (b) {
            case (byte) 1:
                // Kind 1 skips validation and copying, so the caller's arrays are shared and
                // either one may be null.
                this.seed = bArr;
                this.info = bArr2;
                return;
            default:
                if (bArr == null || bArr.length == 0) {
                    ErrorThrower.throwIllegalArgumentMessage("Missing Seed for KDF");
                    throw null;
                }
                // The copies keep later changes to the caller's arrays from reaching this object.
                this.seed = Arrays.copyOf(bArr, bArr.length);
                if (bArr2 == null) {
                    this.info = new byte[0];
                } else {
                    this.info = Arrays.copyOf(bArr2, bArr2.length);
                }
                return;
        }
    }

    public void writeTo(PacketWriter writer) {
        writer.writeBlock(this.seed.length, this.seed);
        writer.writeBlock(this.info.length, this.info);
    }

    @Override
    public java.lang.String toString() {
        switch (this.kind) {
            case 1:
                return "SMB2FileId{persistentHandle=" + ByteOrder2.toHex(this.seed) + "}";
            default:
                return super.toString();
        }
    }
}
