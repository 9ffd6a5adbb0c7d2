/*
 * Turns a plain name into a printable token. The input is prepared and MACed, then encrypted by a
 * subclass with an IV built from two MAC bytes and an optional chained IV. Those two MAC bytes
 * plus the result are then spelled out in 5-bit or 6-bit symbols. generateToken expects key to
 * hold the volume config and secret to hold a String, as the parameterized constructor stores
 * them. After setState stores byte arrays, the casts there throw ClassCastException.
 */
package libs;

import java.io.Serializable;

public abstract class TokenEncoder {
    public java.lang.Object key;
    public Serializable secret;
    public int variant;

    public static byte[] toUtf16Bytes(char[] pass) {
        if (pass != null) {
            if (pass.length > 0) {
                // Each char becomes two bytes, high byte first, followed by two trailing zero
                // bytes, so "A" gives 00 41 00 00. Null or empty input gives an empty array.
                byte[] passBuff = new byte[(pass.length + 1) * 2];
                int i = 0;
                while (true) {
                    if (i == pass.length) {
                        break;
                    }
                    passBuff[i * 2] = (byte) (pass[i] >>> '\b');
                    passBuff[(i * 2) + 1] = (byte) pass[i];
                    i++;
                }
                return passBuff;
            }
        }
        return new byte[0];
    }

    public TokenEncoder(EncFsConfig key, java.lang.String secret, int variant) {
        this.key = key;
        this.secret = secret;
        this.variant = variant;
    }

    public static byte[] toAsciiBytes(char[] str) {
        if (str == null) {
            return new byte[0];
        }
        byte[] buff = new byte[str.length];
        for (int i = 0; i != buff.length; i++) {
            // The cast keeps only the low 8 bits of each char.
            buff[i] = (byte) str[i];
        }
        return buff;
    }

    public void setState(byte[] key, int variant, byte[] secret) {
        this.key = key;
        this.secret = secret;
        this.variant = variant;
    }

    public abstract byte[] computeMac(EncFsConfig config, byte[] data, byte[] iv) throws EncFsException;

    public abstract AesKey openWriter(int index);

    public abstract AesKey openReader(int index);

    public abstract PrefixedByteSource openChannel(int index, int count);

    public abstract byte[] prepareInput(byte[] input);

    public java.lang.String generateToken(java.lang.String plainText) throws EncFsException {
        java.lang.Object key = this.key;
        java.lang.String secret = (java.lang.String) this.secret;
        EncFsConfig volumeConfig = (EncFsConfig) key;
        EncfsConfig configVersion = volumeConfig.config;

        // getBytes uses the platform default charset.
        byte[] inputBytes = prepareInput(plainText.getBytes());

        // Without chained IVs the chain stays eight zero bytes, so the XOR below leaves the MAC
        // bytes unchanged.
        byte[] ivChain = new byte[8];
        if (configVersion.chainedNameIV) {
            ivChain = IvChain.derive(volumeConfig, secret);
        }

        byte[] macInput;
        if (configVersion.chainedNameIV) {
            byte[] mac = ivChain;
            macInput = IoUtils.computeMac(volumeConfig.mac, inputBytes, DeviceInfo.copyRange(0, mac.length, mac));
        } else {
            macInput = IoUtils.hmac(volumeConfig.mac, inputBytes);
        }

        byte[] prefixIv = new byte[8];
        // Only the first two MAC bytes enter the IV, in its last two positions, and the same two
        // bytes lead the output.
        prefixIv[6] = macInput[0];
        prefixIv[7] = macInput[1];

        byte[] maskedIv = new byte[8];
        for (int i = 0; i < 8; ++i) {
            maskedIv[i] = (byte) (prefixIv[i] ^ ivChain[i]);
        }

        byte[] encryptedIv = computeMac(volumeConfig, inputBytes, maskedIv);

        byte[] combinedOut = new byte[2 + encryptedIv.length];
        combinedOut[0] = macInput[0];
        combinedOut[1] = macInput[1];
        java.lang.System.arraycopy(encryptedIv, 0, combinedOut, 2, encryptedIv.length);

        // Variant 1 uses 5-bit symbols (upper case and digits), otherwise 6-bit symbols.
        boolean caseInsensitive = this.variant == 1;
        int bitsPerChar = caseInsensitive ? 5 : 6;
        double total = combinedOut.length;
        // Example: 18 output bytes are 144 bits, which gives 29 symbols at 5 bits or 24 symbols at
        // 6 bits.
        int outBytes = (int) Math.ceil((total * 8.0d) / bitsPerChar);
        byte[] outBuffer = new byte[outBytes];

        ColorMath.regroupBits(bitsPerChar, 8, combinedOut, outBuffer);

        if (caseInsensitive) {
            for (int j = 0; j < outBytes; ++j) {
                int c = outBuffer[j];
                // For 5-bit values, 0 to 25 become A to Z and 26 to 31 become the digits 2 to 7.
                if (c >= 0 && c < 26) {
                    c += 65;
                } else {
                    c += 24;
                }
                outBuffer[j] = (byte) c;
            }
        } else {
            for (int j = 0; j < outBytes; ++j) {
                int c = outBuffer[j];
                // For 6-bit values, 0 to 11 come from the symbol table, 12 to 37 become A to Z and
                // 38 to 63 become a to z.
                if (c <= 11) {
                    c = ColorMath.symbolTable[c];
                } else if (c > 37) {
                    c += 59;
                } else {
                    c += 53;
                }
                outBuffer[j] = (byte) c;
            }
        }

        java.lang.String resultStr = new java.lang.String(outBuffer);
        return resultStr;
    }

    public TokenEncoder() {
    }
}
