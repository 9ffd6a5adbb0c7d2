package libs;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * One of Bouncy Castle's block cipher engines as this project's StreamCipher (the block cipher of
 * the "SC" provider's cipher services); the key comes as an AesKey.
 */
public class BcBlockEngine implements StreamCipher {
    public final BlockCipher engine;

    public BcBlockEngine(BlockCipher engine) {
        this.engine = engine;
    }

    @Override
    public void init(boolean forEncryption, Marker3 params) {
        if (!(params instanceof AesKey)) {
            throw new IllegalArgumentException("invalid parameter passed to " + getAlgorithmName() + " init - "
                    + (params == null ? "null" : params.getClass().getName()));
        }
        engine.init(forEncryption, new KeyParameter(((AesKey) params).key));
    }

    @Override
    public String getAlgorithmName() {
        return engine.getAlgorithmName();
    }

    @Override
    public int getBlockSize() {
        return engine.getBlockSize();
    }

    @Override
    public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
        return engine.processBlock(in, inOff, out, outOff);
    }

    @Override
    public void reset() {
        engine.reset();
    }
}
