package libs;

import java.io.IOException;
import java.security.PrivateKey;

/**
 * Private-key side for decryption and unwrapping; failures surface as IOException.
 */
public interface DecryptingKey {
    byte[] decrypt(String str, byte[] bArr) throws IOException;

    String getAlgorithm();

    PrivateKey getPrivateKey();

    byte[] unwrap(byte[] bArr) throws IOException;
}
