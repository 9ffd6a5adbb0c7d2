package libs;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.Cipher;

/**
 * Server side of the RSA SHA-1 key exchange, using a temporary 1024-bit RSA key pair.
 */
public class RsaSha1KeyExchange extends KeyExchange {
  public Cipher cipher;
  
  public KeyPair2 keyPair;
  
  public byte[] encryptedSecret;
  
  public RsaSha1KeyExchange() {
    super("SHA-1");
  }
  
  @Override
  public final String getAlgorithm() {
    return "";
  }
  
  @Override
  public final void initialize(ErrorCodes transport, String clientVersion, String serverVersion, byte[] clientKexInit, byte[] serverKexInit, DecryptingKey signer, Entry hostKey, boolean guessed, boolean serverSide) {
    this.clientVersion = clientVersion;
    this.serverVersion = serverVersion;
    this.clientKexInit = clientKexInit;
    this.serverKexInit = serverKexInit;
    this.signer = signer;
    this.hostKey = hostKey;
    this.guessed = guessed;
    this.serverSide = serverSide;
    this.transport = transport;
    try {
      this.keyPair = RsaKeyFactory.getInstance().generateKeyPair(1024);
      this.cipher = Cipher.getInstance(CryptoUtils.rsaTransformation);
    } catch (Exception exception) {
      // On failure nothing is sent and no key exchange message goes out.
      ErrorThrower.raise("JCE does not support rsa1024-sha1 key exchange");
      return;
    } 
    transport.send(new KeyExchangeTask(this, hostKey, (byte) 1), true);
  }
  
  @Override
  public final boolean processMessage(byte[] message) throws IOException, WrappedException {
    // Only type 31, SSH_MSG_KEXRSA_SECRET, is handled; any other message returns false so the
    // caller can route it elsewhere.
    if (message[0] != 31)
      return false; 
    if (LimbOps.isLoggable(5))
      LimbOps.debug("Processing SSH_MSG_KEXRSA_SECRET"); 
    Config config = new Config(message);
    config.skip(1L);
    this.encryptedSecret = config.readBytes();
    try {
      // Mode 2 is Cipher.DECRYPT_MODE, using the left half of the temporary pair.
      this.cipher.init(2, this.keyPair.left.getKey());
      byte[] decrypted = this.cipher.doFinal(this.encryptedSecret);
      try (Config secretReader = new Config(decrypted)) {
        this.bigNumber = new BigInteger(secretReader.readBytes());
      }
    } catch (Throwable throwable) {
      // The peer is disconnected with code 3 before the error is rethrown, so the exchange cannot
      // continue.
      this.transport.disconnect(3, "Could not decrypt secret");
      throw new WrappedException(throwable.getMessage(), throwable);
    } 
    this.hostKeyBlob = this.hostKey.getEncoded();
    ExchangeHash exchangeHash = (ExchangeHash) RsaKeyFactory.getInstance().hashFactory.create(this.protocolName);
    // Both sides must feed the exchange hash in this exact order; any reordering changes the hash
    // and the signature check fails.
    exchangeHash.updateString(this.clientVersion);
    exchangeHash.updateString(this.serverVersion);
    exchangeHash.updateInt(this.clientKexInit.length);
    exchangeHash.updateBytes(this.clientKexInit);
    exchangeHash.updateInt(this.serverKexInit.length);
    exchangeHash.updateBytes(this.serverKexInit);
    exchangeHash.updateInt(this.hostKeyBlob.length);
    exchangeHash.updateBytes(this.hostKeyBlob);
    byte[] encodedPublicKey = this.keyPair.right.getEncoded();
    exchangeHash.updateInt(encodedPublicKey.length);
    exchangeHash.digest.update(encodedPublicKey, 0, encodedPublicKey.length);
    exchangeHash.updateInt(this.encryptedSecret.length);
    exchangeHash.updateBytes(this.encryptedSecret);
    exchangeHash.updateBigInteger(this.bigNumber);
    this.hashValue = exchangeHash.digest.digest();
    // Signs the exchange hash with the host key so the peer can check it against the host key
    // blob.
    this.signature = this.signer.sign(this.hostKey.getPrivateKey(), this.hashValue);
    this.transport.send(new MessageEncoder(this, (byte) 5), true);
    this.transport.send(new SshOutgoingMessage(this.transport, (byte) 1), true);
    return true;
  }
  
  @Override
  public final void finish() {
    try {
      // The created hash is discarded; a failure here only shows the algorithm is unavailable.
      RsaKeyFactory.getInstance().hashFactory.create(this.protocolName);
      // Regenerates the pair and cipher so the next exchange does not reuse this one's key.
      this.keyPair = RsaKeyFactory.getInstance().generateKeyPair(1024);
      this.cipher = Cipher.getInstance(CryptoUtils.rsaTransformation);
      return;
    } catch (Throwable throwable) {
      throw new IllegalStateException(throwable.getMessage(), throwable);
    } 
  }
}
