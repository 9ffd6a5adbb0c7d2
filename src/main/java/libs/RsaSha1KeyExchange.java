/*
 * Runs the server side of an RSA key exchange. initialize stores the handshake inputs, makes a
 * 1024-bit RSA key pair and a cipher, and then queues a KeyExchangeTask for sending.
 * processMessage accepts only message type 31. It decrypts the client's secret with the private
 * key and hashes the versions, both KEXINIT payloads, the host key, the temporary public key, the
 * encrypted secret and the shared secret. It then signs that hash and queues two replies. finish
 * prepares a fresh key pair and cipher for the next run.
 */
package libs;

import java.io.IOException;
import java.math.BigInteger;

import javax.crypto.Cipher;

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
    this.guessFollows = guessed;
    this.guessCorrect = serverSide;
    this.transport = transport;
    try {
      // A new pair is made for each exchange, and its public half is what the exchange hash later
      // covers.
      this.keyPair = RsaKeyFactory.getInstance().generateKeyPair(1024);
      this.cipher = Cipher.getInstance(CryptoUtils.rsaTransformation);
    } catch (Exception exception) {
      ErrorThrower.raise("JCE does not support rsa1024-sha1 key exchange");
      return;
    } 
    // This is queued only after the key pair and the cipher both exist, because processMessage
    // depends on both.
    transport.send(new KeyExchangeTask(this, hostKey, (byte) 1), true);
  }
  
  @Override
  public final boolean processMessage(byte[] message) throws IOException, WrappedException {
    // Any first byte other than 31 is left unhandled, and false signals this to the caller.
    if (message[0] != 31)
      return false; 
    if (LimbOps.isLoggable(5))
      LimbOps.debug("Processing SSH_MSG_KEXRSA_SECRET"); 
    Config config = new Config(message);
    // Skips the one-byte message type before reading the encrypted secret.
    config.skip(1L);
    this.encryptedSecret = config.readBytes();
    try {
      // Mode 2 is Cipher.DECRYPT_MODE; the private half of the pair made in initialize does the
      // decrypting.
      this.cipher.init(2, this.keyPair.left.getPrivateKey());
      byte[] decrypted = this.cipher.doFinal(this.encryptedSecret);
      try (Config secretReader = new Config(decrypted)) {
        // The decrypted block holds the secret as a byte string, which is read as a big-endian
        // two's-complement BigInteger.
        this.bigNumber = new BigInteger(secretReader.readBytes());
      }
    } catch (Throwable throwable) {
      // Any failure to decrypt or parse drops the connection with reason code 3 before the error
      // is rethrown.
      this.transport.disconnect(3, "Could not decrypt secret");
      throw new WrappedException(throwable.getMessage(), throwable);
    } 
    this.hostKeyBlob = this.hostKey.getEncoded();
    // The order of the writes below fixes the hash value, so any reordering changes the result the
    // peer must verify.
    ExchangeHash exchangeHash = (ExchangeHash) RsaKeyFactory.getInstance().digestFactory.create(this.protocolName);
    exchangeHash.writeString(this.clientVersion);
    exchangeHash.writeString(this.serverVersion);
    exchangeHash.writeInt(this.clientKexInit.length);
    exchangeHash.writeBytes(this.clientKexInit);
    exchangeHash.writeInt(this.serverKexInit.length);
    exchangeHash.writeBytes(this.serverKexInit);
    exchangeHash.writeInt(this.hostKeyBlob.length);
    exchangeHash.writeBytes(this.hostKeyBlob);
    byte[] encodedPublicKey = this.keyPair.right.getEncoded();
    exchangeHash.writeInt(encodedPublicKey.length);
    // The public key bytes go straight into the underlying digest, right after their length.
    exchangeHash.digest.update(encodedPublicKey, 0, encodedPublicKey.length);
    exchangeHash.writeInt(this.encryptedSecret.length);
    exchangeHash.writeBytes(this.encryptedSecret);
    exchangeHash.writeMpInt(this.bigNumber);
    this.exchangeHash = exchangeHash.digest.digest();
    // The hash and its signature are kept in fields of this object, which is then handed to the
    // MessageEncoder below.
    this.signature = this.signer.sign(this.exchangeHash);
    this.transport.send(new MessageEncoder(this, (byte) 5), true);
    this.transport.send(new SshOutgoingMessage(this.transport, (byte) 1), true);
    return true;
  }
  
  @Override
  public final void finish() {
    try {
      // The digest made here is thrown away, so an unavailable algorithm shows up at this point as
      // an IllegalStateException.
      RsaKeyFactory.getInstance().digestFactory.create(this.protocolName);
      this.keyPair = RsaKeyFactory.getInstance().generateKeyPair(1024);
      this.cipher = Cipher.getInstance(CryptoUtils.rsaTransformation);
      return;
    } catch (Throwable throwable) {
      throw new IllegalStateException(throwable.getMessage(), throwable);
    } 
  }
}
