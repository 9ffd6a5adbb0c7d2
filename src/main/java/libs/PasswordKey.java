/*
 * A PBEKey that holds algorithm details and an optional secondary key around a PBEKeySpec.
 * getEncoded uses the secondary key's AES bytes when one is present. Otherwise it encodes the
 * password by kind: 2 as UTF-16 bytes, 5 through LineSeparators.encode, and any other kind as
 * ASCII bytes. Iteration count, password and salt are read from the spec, not from the int fields.
 */
package libs;

import java.io.IOException;

import javax.crypto.interfaces.PBEKey;
import javax.crypto.spec.PBEKeySpec;

public class PasswordKey implements PBEKey {
    /**
     * Parameter names and fields do not match: keyLength goes to kind, keySizeInBits to keyLength,
     * pbeType to iterationCount and ivLength to saltLength.
     */
    public PasswordKey(java.lang.String algorithmName, Asn1ObjectIdentifier encoding, int keyLength, int keySizeInBits,
                       int pbeType, int ivLength, PBEKeySpec pbeKeySpec, Marker3 secondaryKey) {
        this.algorithm = algorithmName;
        this.app = encoding;
        this.kind = keyLength;
        this.keyLength = keySizeInBits;
        this.iterationCount = pbeType;
        this.saltLength = ivLength;
        this.keySpec = pbeKeySpec;
        this.wrappedKey = secondaryKey;
    }

    public final java.lang.String algorithm;
    public final Asn1ObjectIdentifier app;
    public final PBEKeySpec keySpec;
    public final int iterationCount;
    public final int keyLength;
    public final int kind;
    public final int saltLength;
    public final Marker3 wrappedKey;

    @Override
    public final java.lang.String getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public final byte[] getEncoded() {
        // A wrapped key takes precedence. A PrefixedByteSource is unwrapped to its source, and the result
        // must be an AesKey, otherwise the cast throws.
        if (this.wrappedKey != null) {
            return (this.wrappedKey instanceof PrefixedByteSource ? (AesKey) ((PrefixedByteSource) this.wrappedKey).source : (AesKey) this.wrappedKey).key;
        }
        if (this.kind == 2) {
            return TokenEncoder.toUtf16Bytes(this.keySpec.getPassword());
        }
        if (this.kind == 5) {
            char[] password = this.keySpec.getPassword();
            // For kind 5 only, a null password gives an empty array; the other kinds pass it
            // straight to their encoder.
            if (password == null) {
                return new byte[0];
            }
            java.lang.String str = LineSeparators.lineSeparator;
            GrowableByteStream stream = new GrowableByteStream();
            try {
                LineSeparators.encode(password, stream);
                return stream.toByteArray();
            } catch (IOException e) {
                // The null return is reached only if throwIllegalState returns instead of
                // throwing.
                ErrorThrower.throwIllegalState("cannot encode string to byte array!");
                return null;
            }
        }
        return TokenEncoder.toAsciiBytes(this.keySpec.getPassword());
    }

    @Override
    public final java.lang.String getFormat() {
        // The format is RAW whichever kind produced the bytes.
        return "RAW";
    }

    @Override
    public final int getIterationCount() {
        // The value comes from the spec, so the iterationCount field set in the constructor plays
        // no part here.
        return this.keySpec.getIterationCount();
    }

    @Override
    public final char[] getPassword() {
        return this.keySpec.getPassword();
    }

    @Override
    public final byte[] getSalt() {
        return this.keySpec.getSalt();
    }
}
