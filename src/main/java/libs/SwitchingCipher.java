/*
 * Cipher add-on with two behaviours fixed by the constructor. The two-argument form uses mode 1
 * and padding 2; the three-argument form uses mode 0 with the caller's padding. In mode 0,
 * transform goes through AesCipherCache.crypt and bytesToString strips trailing padding whose
 * length is the last byte. In mode 1, transform uses Cipher2Helper.decrypt and bytesToString keeps
 * every byte. Every checked crypto exception is wrapped in a CipherException.
 */
package libs;

import java.security.InvalidAlgorithmParameterException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public final class SwitchingCipher extends BaseAddon {
    public final byte mode;

    public SwitchingCipher(EncFsConfig encFsConfig, String countryIso) {
        super(encFsConfig, countryIso, 2);
        this.mode = (byte) 1;
    }

    public SwitchingCipher(EncFsConfig encFsConfig, String countryIso, int padding) {
        super(encFsConfig, countryIso, padding);
        this.mode = (byte) 0;
    }

    @Override
    public final String bytesToString(byte[] chars) {
        switch (this.mode) { 
            case (byte) 0:
                // The last byte is the count to drop: 16 bytes ending in 0x04 keep the first 12.
                // An empty array throws ArrayIndexOutOfBoundsException.
                byte padding = chars[chars.length - 1];
                return new String(DeviceInfo.copyRange(0, chars.length - padding, chars));
            default:
                // Decodes the whole array with the platform default charset, as mode 0 also does.
                return new String(chars);
        }
    }

    @Override
    public final byte[] transform(EncFsConfig encFsConfig, byte[] data, byte[] immutableIv) throws CipherException {
        switch (this.mode) {
            case (byte) 0:
                try {
                    return AesCipherCache.crypt(encFsConfig, immutableIv, data, 2);
                } catch (CryptoException cer) {
                    throw new CipherException(cer);
                } catch (InvalidAlgorithmParameterException cer2) {
                    throw new CipherException(cer2);
                } catch (IllegalBlockSizeException cer3) {
                    throw new CipherException(cer3);
                } catch (BadPaddingException cer4) {
                    throw new CipherException(cer4);
                }
            default:
                try {
                    return Cipher2Helper.decrypt(encFsConfig, immutableIv, data);
                } catch (InvalidAlgorithmParameterException cer5) {
                    throw new CipherException(cer5);
                } catch (IllegalBlockSizeException cer6) {
                    throw new CipherException(cer6);
                } catch (BadPaddingException cer7) {
                    throw new CipherException(cer7);
                } catch (CryptoException cer42) {
                    throw new CipherException(cer42);
                }
        }
    }
}
