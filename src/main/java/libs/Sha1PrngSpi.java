package libs;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandomSpi;

/**
 * The "SHA1PRNG" SecureRandom of the LinuxPRNG provider (CryptoSecurityProvider kind 1): its bytes
 * are read from /dev/urandom, and a seed given to it is written there to be mixed into the pool.
 */
public final class Sha1PrngSpi extends SecureRandomSpi {
    private static final String URANDOM = "/dev/urandom";
    private static final Object LOCK = new Object();
    private static DataInputStream in;
    private static OutputStream out;

    @Override
    protected void engineSetSeed(byte[] seed) {
        try {
            synchronized (LOCK) {
                if (out == null) {
                    out = new FileOutputStream(URANDOM);
                }
                out.write(seed);
                out.flush();
            }
        } catch (IOException e) {
            // A seed that can't be written is only not mixed in; the output still comes from the pool.
        }
    }

    @Override
    protected void engineNextBytes(byte[] bytes) {
        try {
            synchronized (LOCK) {
                if (in == null) {
                    in = new DataInputStream(new FileInputStream(URANDOM));
                }
                in.readFully(bytes);
            }
        } catch (IOException e) {
            throw new SecurityException("Failed to read from " + URANDOM, e);
        }
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] seed = new byte[numBytes];
        engineNextBytes(seed);
        return seed;
    }
}
