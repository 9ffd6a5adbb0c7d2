package libs;

import java.util.UUID;

/**
 * Settings of the SMB2 server: its GUID, the largest transact, read and write it announces in
 * the negotiate response, and the idle timeout of a client's socket. The SMB2 client takes its
 * settings from the same class: the dialects it offers, its buffer size (the largest read, write
 * and transact it asks for), signing, encryption and its timeouts.
 */
public final class ServerConfig {
    /** The server's identity, sent in every negotiate response; new for each configuration. */
    public UUID serverGuid = UUID.randomUUID();
    public int maxTransactSize = 1048576;
    public int maxReadSize = 1048576;
    public int maxWriteSize = 1048576;
    /** Milliseconds a client's socket may stay silent; 0 waits forever. */
    public int socketTimeout = 300000;

    /** The client's buffer size when the caller names none. */
    public static final int DEFAULT_BUFFER_SIZE = 1048576;

    /** Client: the dialects offered in NEGOTIATE, as Dialect values. */
    public java.util.List dialects;
    /** Client: the SMB 3 ciphers it prefers, best first. */
    public AeadCipherSuite[] ciphers;
    public int bufferSize = DEFAULT_BUFFER_SIZE;
    public boolean signingEnabled = true;
    /** Client: sign even when the server does not ask for it. */
    public boolean preferSigning;
    public boolean encryptShares;
    /** Client: the crypto implementation its MACs come from. */
    public Object cipherPadding;
    public long readTimeoutMs = 60000L;
    public long writeTimeoutMs = 60000L;
    public long sessionTimeoutMs = 60000L;
}
