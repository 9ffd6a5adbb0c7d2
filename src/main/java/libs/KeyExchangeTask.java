package libs;

import java.nio.ByteBuffer;

/**
 * kind 1: SSH_MSG_KEXRSA_PUBKEY (RFC 4432): the host key blob and the exchange's transient RSA
 * public key.
 */
public final class KeyExchangeTask implements BufferSink {
    public final KeyExchange exchange;
    public final Entry hostKey;
    public final byte kind;

    public KeyExchangeTask(KeyExchange exchange, Entry hostKey, byte kind) {
        this.exchange = exchange;
        this.hostKey = hostKey;
        this.kind = kind;
    }

    @Override
    public void onBuffer(ByteBuffer buffer) {
        KeyPair2 transientKey = exchange instanceof RsaSha1KeyExchange
                ? ((RsaSha1KeyExchange) exchange).keyPair : ((Rsa2048Sha256) exchange).keyPair;
        byte[] hostBlob = hostKey.getEncoded();
        byte[] transientBlob = transientKey.right.getEncoded();
        buffer.put((byte) 30);
        buffer.putInt(hostBlob.length);
        buffer.put(hostBlob);
        buffer.putInt(transientBlob.length);
        buffer.put(transientBlob);
    }

    @Override
    public void onValue(Long size) {
        if (LimbOps.isLoggable(5)) {
            LimbOps.log("Sent SSH_MSG_KEXRSA_PUBKEY");
        }
    }
}
