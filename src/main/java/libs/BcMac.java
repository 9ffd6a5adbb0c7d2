package libs;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * One of Bouncy Castle's MACs as this project's Digest4 (the engine of a CipherBase2 Mac
 * service): the key comes as an AesKey, a nonce or IV as PrefixedByteSource around it.
 */
public class BcMac implements Digest4 {
    public final Mac mac;

    public BcMac(Mac mac) {
        this.mac = mac;
    }

    @Override
    public void init(Marker3 params) {
        mac.init(convert(params));
    }

    private static CipherParameters convert(Marker3 params) {
        if (params instanceof PrefixedByteSource) {
            PrefixedByteSource withIv = (PrefixedByteSource) params;
            return new ParametersWithIV(convert(withIv.source), withIv.data);
        }
        if (params instanceof AesKey) {
            return new KeyParameter(((AesKey) params).key);
        }
        throw new IllegalArgumentException("invalid parameter passed to MAC init - "
                + (params == null ? "null" : params.getClass().getName()));
    }

    @Override
    public String getAlgorithmName() {
        return mac.getAlgorithmName();
    }

    @Override
    public void update(byte[] data, int offset, int length) {
        mac.update(data, offset, length);
    }

    @Override
    public int doFinal(byte[] out) {
        return mac.doFinal(out, 0);
    }

    @Override
    public int getDigestSize() {
        return mac.getMacSize();
    }

    @Override
    public void reset() {
        mac.reset();
    }

    @Override
    public void updateByte(byte input) {
        mac.update(input);
    }
}
