/*
 * Base class for one key-exchange method. It holds the shared handshake state that subclasses fill
 * in: both version strings, both init messages, the host key blob and entry, the exchange hash,
 * the signature, a big number and the new-keys flags. Subclasses report their algorithm name
 * through getAlgorithm, are set up through initialize with the connection, both identifiers, both
 * init messages, a key and a host key, take incoming messages through processMessage, and complete
 * through finish.
 */
package libs;

import java.io.IOException;
import java.math.BigInteger;

public abstract class KeyExchange {
    public boolean newKeysReceived;
    public ErrorCodes transport;
    public DecryptingKey signer;
    public boolean guessFollows;
    public java.lang.String clientVersion;
    public boolean guessCorrect;
    public java.lang.String serverVersion;
    public BigInteger bigNumber;
    public byte[] exchangeHash;
    public byte[] hostKeyBlob;
    public byte[] signature;
    public final java.lang.String protocolName;
    public byte[] clientKexInit;
    public byte[] serverKexInit;
    public boolean newKeysSent;
    public Entry hostKey;

    /**
     * Only protocolName is fixed here. newKeysSent and newKeysReceived start false, and every other public
     * field keeps its Java default until assigned.
     */
    public KeyExchange(java.lang.String protocolName) {
        this.protocolName = protocolName;
        this.newKeysSent = false;
        this.newKeysReceived = false;
    }

    public abstract java.lang.String getAlgorithm();

    public abstract void finish() throws IOException;

    public abstract void initialize(ErrorCodes connection, java.lang.String localId, java.lang.String remoteId, byte[] localInit, byte[] remoteInit, DecryptingKey key, Entry hostKey, boolean needsFakeHost, boolean flag) throws StorageErrorException;

    public abstract boolean processMessage(byte[] message) throws IOException, WrappedException;
}
