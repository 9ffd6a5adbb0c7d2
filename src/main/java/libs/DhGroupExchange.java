package libs;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Server side of Diffie-Hellman key exchange with the given hash: over a fixed group
 * (diffie-hellman-groupN, RFC 4253 8 / RFC 8268) when a prime is given, else over a group picked
 * for the client's requested size (diffie-hellman-group-exchange, RFC 4419).
 */
public abstract class DhGroupExchange extends KeyExchange {
    public BigInteger prime;
    public BigInteger generator = DiffieHellmanGroups.GENERATOR;
    public final boolean groupExchange;
    public BigInteger clientExchangeValue;
    public BigInteger serverExchangeValue;
    public BigInteger privateValue;
    public int minBits = -1;
    public int preferredBits;
    public int maxBits = -1;

    public DhGroupExchange(java.lang.String hashAlgorithm, BigInteger prime) {
        super(hashAlgorithm);
        this.prime = prime;
        this.groupExchange = prime == null;
    }

    @Override
    public java.lang.String getAlgorithm() {
        return protocolName;
    }

    @Override
    public void initialize(ErrorCodes transport, java.lang.String clientVersion, java.lang.String serverVersion, byte[] clientKexInit,
            byte[] serverKexInit, DecryptingKey signer, Entry hostKey, boolean guessFollows, boolean guessCorrect) {
        this.transport = transport;
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;
        this.clientKexInit = clientKexInit;
        this.serverKexInit = serverKexInit;
        this.signer = signer;
        this.hostKey = hostKey;
        this.guessFollows = guessFollows;
        this.guessCorrect = guessCorrect;
    }

    @Override
    public boolean processMessage(byte[] message) throws IOException, WrappedException {
        Config reader = new Config(message);
        reader.skip(1L);
        if (groupExchange && (message[0] == 34 || message[0] == 30 && prime == null)) {
            // SSH_MSG_KEX_DH_GEX_REQUEST (min, n, max) or the old form (n): answer with the group.
            if (message[0] == 34) {
                minBits = (int) reader.readUInt32();
                preferredBits = (int) reader.readUInt32();
                maxBits = (int) reader.readUInt32();
            } else {
                preferredBits = (int) reader.readUInt32();
            }
            DiffieHellmanGroup group = DiffieHellmanGroups.selectGroup(new UnsignedInt(maxBits > 0 ? Math.min(preferredBits, maxBits) : preferredBits));
            prime = group.prime;
            generator = group.generator;
            BufferWriter reply = new BufferWriter();
            reply.write(31);
            reply.writeBigInteger(prime);
            reply.writeBigInteger(generator);
            transport.send(new MessageEncoder(reply.toByteArray(), (byte) 4), true);
            return true;
        }
        if (message[0] != (groupExchange ? 32 : 30)) {
            return false;
        }
        clientExchangeValue = new BigInteger(reader.readBytes());
        if (!DiffieHellmanGroups.isValidSharedValue(clientExchangeValue, prime)) {
            transport.disconnect(3, "Invalid DH value");
            return true;
        }
        privateValue = new BigInteger(Math.min(prime.bitLength() - 1, 512), new SecureRandom()).setBit(0);
        serverExchangeValue = generator.modPow(privateValue, prime);
        bigNumber = clientExchangeValue.modPow(privateValue, prime);
        hostKeyBlob = hostKey.getEncoded();

        ExchangeHash hash = (ExchangeHash) RsaKeyFactory.getInstance().digestFactory.create(protocolName);
        hash.writeString(clientVersion);
        hash.writeString(serverVersion);
        hash.writeInt(clientKexInit.length);
        hash.writeBytes(clientKexInit);
        hash.writeInt(serverKexInit.length);
        hash.writeBytes(serverKexInit);
        hash.writeInt(hostKeyBlob.length);
        hash.writeBytes(hostKeyBlob);
        if (groupExchange) {
            if (minBits >= 0) {
                hash.writeInt(minBits);
            }
            hash.writeInt(preferredBits);
            if (maxBits >= 0) {
                hash.writeInt(maxBits);
            }
            hash.writeMpInt(prime);
            hash.writeMpInt(generator);
        }
        hash.writeMpInt(clientExchangeValue);
        hash.writeMpInt(serverExchangeValue);
        hash.writeMpInt(bigNumber);
        exchangeHash = hash.digest.digest();
        signature = signer.sign(exchangeHash);
        if (groupExchange) {
            // SSH_MSG_KEX_DH_GEX_REPLY: host key, f, signature blob.
            BufferWriter signatureBlob = new BufferWriter();
            signatureBlob.writeString(signer.getAlgorithm());
            signatureBlob.writeBytes(signature);
            BufferWriter reply = new BufferWriter();
            reply.write(33);
            reply.writeBytes(hostKeyBlob);
            reply.writeBigInteger(serverExchangeValue);
            reply.writeBytes(signatureBlob.toByteArray());
            transport.send(new MessageEncoder(reply.toByteArray(), (byte) 4), true);
        } else {
            transport.send(new MessageEncoder(this, (byte) 3), true);
        }
        transport.send(new SshOutgoingMessage(transport, (byte) 1), true);
        return true;
    }

    @Override
    public void finish() {
    }
}
