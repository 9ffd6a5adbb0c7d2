package libs;

import java.io.IOException;
import java.math.BigInteger;

public abstract class KeyExchange {
    public boolean complete;
    public ErrorCodes connector;
    public DecryptingKey decryptingKey;
    public boolean finished;
    public java.lang.String hashName;
    public boolean initialized;
    public java.lang.String cipherName;
    public BigInteger bigNumber;
    public byte[] nonce;
    public byte[] publicKey;
    public byte[] peerKey;
    public final java.lang.String protocolName;
    public byte[] salt;
    public byte[] secret;
    public boolean verified;
    public Entry peerEntry;

    /**
     * Only protocolName is fixed here. verified and complete start false, and every other public
     * field keeps its Java default until assigned.
     */
    public KeyExchange(java.lang.String protocolName) {
        this.protocolName = protocolName;
        this.verified = false;
        this.complete = false;
    }

    public abstract java.lang.String getAlgorithm();

    public abstract void finish() throws IOException;

    /**
     * Receives the local and remote ids and init messages, the key and the host key entry before
     * any message is processed.
     */
    public abstract void initialize(ErrorCodes connection, java.lang.String localId, java.lang.String remoteId, byte[] localInit, byte[] remoteInit, DecryptingKey key, Entry hostKey, boolean needsFakeHost, boolean flag) throws StorageErrorException;

    public abstract boolean processMessage(byte[] message) throws IOException, WrappedException;
}
