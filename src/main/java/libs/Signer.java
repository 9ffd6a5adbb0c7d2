package libs;

import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.SecretKey;

/**
 * SMB2 message signing: HMAC-SHA256 for the 2.x dialects, AES-CMAC for 3.x, chosen by the
 * algorithm of the key. The signature covers the message with its 16-byte signature field
 * (header bytes 48 to 64) zeroed and is the first 16 bytes of the MAC.
 */
public final class Signer {
    private Signer() {
    }

    /** A MAC for key, already initialized, computed by crypto's implementation. */
    public static Mac createMac(SecretKey key, TypedHelper crypto) {
        final MacAlgorithm algorithm = crypto.createMac(key.getAlgorithm());
        Mac mac = new Mac(new MacSpi() {
            private int length = -1;

            @Override
            protected int engineGetMacLength() {
                return this.length;
            }

            @Override
            protected void engineInit(Key k, AlgorithmParameterSpec params) {
                algorithm.init(k.getEncoded());
            }

            @Override
            protected void engineUpdate(byte input) {
                algorithm.update(new byte[]{input}, 0, 1);
            }

            @Override
            protected void engineUpdate(byte[] input, int offset, int len) {
                algorithm.update(input, offset, len);
            }

            @Override
            protected byte[] engineDoFinal() {
                byte[] result = algorithm.doFinal();
                this.length = result.length;
                return result;
            }

            @Override
            protected void engineReset() {
                algorithm.reset();
            }
        }, null, key.getAlgorithm()) {
        };
        try {
            mac.init(key);
        } catch (java.security.InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        }
        return mac;
    }

    /**
     * Checks the signature of the message that starts packet and is described by header; a
     * compounded message ends where the next one begins.
     */
    public static boolean verify(byte[] packet, SecretKey key, PacketHeader header, TypedHelper crypto) {
        int end = header.nextCommand > 0 ? Math.min(header.nextCommand, packet.length) : packet.length;
        if (end < 64) {
            return false;
        }
        Mac mac = createMac(key, crypto);
        mac.update(packet, 0, 48);
        mac.update(PacketHeader.ZERO_SIGNATURE);
        mac.update(packet, 64, end - 64);
        byte[] expected = new byte[16];
        System.arraycopy(mac.doFinal(), 0, expected, 0, 16);
        return MessageDigest.isEqual(expected, header.signature);
    }
}
