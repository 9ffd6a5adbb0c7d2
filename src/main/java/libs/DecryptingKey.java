package libs;

import java.io.IOException;
import java.security.PrivateKey;

/**
 * A host's private key that signs, with a named algorithm or its default one; failures surface as
 * IOException.
 */
public interface DecryptingKey {
    byte[] signWith(String str, byte[] bArr) throws IOException;

    String getAlgorithm();

    PrivateKey getPrivateKey();

    byte[] sign(byte[] bArr) throws IOException;
}
