/*
 * Computes and checks per-packet MACs over a sequence number followed by packet data, cut to a
 * fixed length. initKey must run first, because it obtains the Mac for the algorithm and keys it.
 * computeMac and verify then reuse that same Mac object. Subclasses fix the algorithm name and
 * sizes. A subclass marked with EncryptThenMacMarker makes isEncryptThenMac return true.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class SequenceMac
{
    public final String algorithm;
    public final int keySize;
    public final int macSize;
    public Mac mac;

    public SequenceMac(String algorithm, int size)
    {
        // This form sets the key length and the MAC length to the same value.
        this(algorithm, size, size);
    }

    public SequenceMac(String algorithm, int keySize, int macSize)
    {
        this.algorithm = algorithm;
        this.keySize = keySize;
        this.macSize = macSize;
    }

    public final void computeMac(long sequence, byte[] data, int length, byte[] out)
    {
        // Only the low 32 bits of sequence are used, in big-endian order. A sequence of 258 gives
        // 00 00 01 02, and 2^32 + 1 gives 00 00 00 01.
        byte[] sequenceBytes = new byte[]{(byte)((int)(sequence >> 24)), (byte)((int)(sequence >> 16)), (byte)((int)(sequence >> 8)), (byte)((int)sequence)};
        this.mac.update(sequenceBytes);
        this.mac.update(data, 0, length);
        // doFinal also resets the Mac, so the next call starts fresh with the same key.
        byte[] result = this.mac.doFinal();
        // Keeps the first macSize bytes; macSize must not exceed the algorithm's output length, or
        // the copy throws.
        System.arraycopy(result, 0, out, 0, this.macSize);
    }

    public final int getMacSize()
    {
        return this.macSize;
    }

    public final int getKeySize()
    {
        return this.keySize;
    }

    public void initKey(byte[] keyMaterial)
    {
        SecretKeySpec spec;
        try {
            try {
                this.mac = ProviderRegistry.getMac(this.algorithm);
                byte[] keyBytes = new byte[this.keySize];
                // Only the first keySize bytes are used, and key material shorter than that fails
                // here.
                System.arraycopy(keyMaterial, 0, keyBytes, 0, this.keySize);
                spec = new SecretKeySpec(keyBytes, this.algorithm);
                this.mac.init(spec);
            } catch (Throwable error) {
                // Any failure in lookup, copying or init becomes a MacSetupException, which the
                // outer catch rethrows unchanged and undeclared.
                throw new MacSetupException(error.getMessage(), error);
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    public boolean isEncryptThenMac()
    {
        return this instanceof EncryptThenMacMarker;
    }

    public final boolean verify(long sequence, byte[] data, int length, byte[] expected, int offset)
    {
        // Compares against a freshly computed MAC, so expected must hold macSize bytes starting at
        // offset.
        byte[] computed = new byte[this.macSize];
        this.computeMac(sequence, data, length, computed);

        for(int i = 0; i < this.macSize; ++i) {
            // Returns false at the first byte that differs.
            if(expected[i + offset] != computed[i]) {
                return false;
            }
        }

        return true;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
