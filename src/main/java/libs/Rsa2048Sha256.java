package libs;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import java.security.spec.MGF1ParameterSpec;

/**
 * Server side of the rsa2048-sha256 key exchange (RFC 4432): the client encrypts the secret to a
 * temporary 2048-bit RSA key with OAEP over SHA-256.
 */
public class Rsa2048Sha256 extends KeyExchange {
    public KeyPair2 keyPair;
    public Cipher cipher;
    public byte[] encryptedSecret;

    public Rsa2048Sha256() {
        super("SHA-256");
    }

    @Override
    public final java.lang.String getAlgorithm() {
        return "";
    }

    @Override
    public final void initialize(ErrorCodes transport, java.lang.String clientVersion, java.lang.String serverVersion, byte[] clientKexInit,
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
        finish();
        transport.send(new KeyExchangeTask(this, hostKey, (byte) 1), true);
    }

    @Override
    public final boolean processMessage(byte[] message) throws IOException, WrappedException {
        // SSH_MSG_KEXRSA_SECRET
        if (message[0] != 31) {
            return false;
        }
        Config reader = new Config(message);
        reader.skip(1L);
        encryptedSecret = reader.readBytes();
        try {
            cipher.init(Cipher.DECRYPT_MODE, keyPair.left.getPrivateKey(), new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            try (Config secretReader = new Config(cipher.doFinal(encryptedSecret))) {
                bigNumber = new BigInteger(secretReader.readBytes());
            }
        } catch (Throwable e) {
            transport.disconnect(3, "Could not decrypt secret");
            throw new WrappedException(e.getMessage(), e);
        }
        hostKeyBlob = hostKey.getEncoded();
        byte[] transientKey = keyPair.right.getEncoded();
        ExchangeHash hash = (ExchangeHash) RsaKeyFactory.getInstance().digestFactory.create(protocolName);
        hash.writeString(clientVersion);
        hash.writeString(serverVersion);
        hash.writeInt(clientKexInit.length);
        hash.writeBytes(clientKexInit);
        hash.writeInt(serverKexInit.length);
        hash.writeBytes(serverKexInit);
        hash.writeInt(hostKeyBlob.length);
        hash.writeBytes(hostKeyBlob);
        hash.writeInt(transientKey.length);
        hash.writeBytes(transientKey);
        hash.writeInt(encryptedSecret.length);
        hash.writeBytes(encryptedSecret);
        hash.writeMpInt(bigNumber);
        exchangeHash = hash.digest.digest();
        signature = signer.sign(exchangeHash);
        transport.send(new MessageEncoder(this, (byte) 6), true);
        transport.send(new SshOutgoingMessage(transport, (byte) 1), true);
        return true;
    }

    /** A new temporary key pair and cipher, so no two exchanges share one. */
    @Override
    public final void finish() {
        try {
            keyPair = RsaKeyFactory.getInstance().generateKeyPair(2048);
            cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        } catch (Throwable e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
