package libs;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RFC 3211 password-based key wrapping (CBC run twice over the key block) with one of this
 * project's block ciphers; Bouncy Castle's RFC3211WrapEngine does the wrapping.
 */
public class Rfc3211WrapEngine extends org.bouncycastle.crypto.engines.RFC3211WrapEngine {
    public Rfc3211WrapEngine(StreamCipher engine) {
        super(new EngineBridge(engine));
    }

    /** This project's block cipher as a Bouncy Castle BlockCipher; the key goes in an AesKey. */
    static final class EngineBridge implements BlockCipher {
        final StreamCipher engine;

        EngineBridge(StreamCipher engine) {
            this.engine = engine;
        }

        @Override
        public void init(boolean forEncryption, CipherParameters params) {
            if (!(params instanceof KeyParameter)) {
                throw new IllegalArgumentException("invalid parameter passed to " + getAlgorithmName() + " init - "
                        + (params == null ? "null" : params.getClass().getName()));
            }
            engine.init(forEncryption, new AesKey(((KeyParameter) params).getKey()));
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
        public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
            return engine.processBlock(inOff, outOff, in, out);
        }

        @Override
        public void reset() {
            engine.reset();
        }
    }
}
