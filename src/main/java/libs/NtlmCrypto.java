package libs;

import java.nio.charset.StandardCharsets;

/** The HMAC-MD5 and string encoding that NTLMv2 authentication is built from. */
public final class NtlmCrypto {
    private NtlmCrypto() {
    }

    /** HMAC-MD5 of the parts, in order, under key. */
    public static byte[] hmacMd5(TypedHelper crypto, byte[] key, byte[]... parts) {
        MacAlgorithm mac = crypto.createMac("HmacMD5");
        mac.init(key);
        for (byte[] part : parts) {
            mac.update(part);
        }
        return mac.doFinal();
    }

    /** The string in UTF-16LE, the encoding of NTLM's unicode fields. */
    public static byte[] unicodeBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_16LE);
    }
}
