/*
 * Runs the server side of an SSH elliptic-curve Diffie-Hellman key exchange. initialize only
 * records the version strings, both KEXINIT payloads, the host key and its signer; processMessage
 * then answers the client's ECDH init message by making a fresh ephemeral key pair through
 * initKeyAgreement, deriving the shared secret, hashing all exchange data with the digest named by
 * protocolName, signing that hash and sending a reply plus a second message. Fields filled in each
 * step are read by later steps, so initialize must come first.
 */
package libs;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.KeyAgreement;

public abstract class EcdhKeyExchange extends KeyExchange {

   public final String curveName;
   public KeyAgreement keyAgreement;
   public KeyPair keyPair;
   public KeyPairGenerator keyPairGenerator;
   public byte[] clientEphemeralKey;
   public byte[] serverPublicKey;
   public String clientVersion;
   public String serverVersion;
   public byte[] clientKexInit;
   public byte[] serverKexInit;


   public EcdhKeyExchange(String curveName, String hashAlgorithm) {
      super(hashAlgorithm);
      this.curveName = curveName;
   }

   @Override
   public final String getAlgorithm() {
      // Returns the generator's provider name; keyPairGenerator stays null until initKeyAgreement
      // runs, so an earlier call throws NullPointerException.
      return this.keyPairGenerator.getProvider().getName();
   }

   @Override
   public final void initialize(ErrorCodes connector, String clientVersion, String serverVersion, byte[] clientKexInit, byte[] serverKexInit, DecryptingKey hostKey, Entry hostPublicKey, boolean guessFollows, boolean guessCorrect) throws StorageErrorException {
      try {
         // keeps the catch clause below legal
         if (false) {
            throw (WrappedException) null;
         }
         this.transport = connector;
         this.clientVersion = clientVersion;
         this.serverVersion = serverVersion;
         this.clientKexInit = clientKexInit;
         this.serverKexInit = serverKexInit;
         // The encoded host public key is kept as the blob later written into the exchange hash.
         byte[] hostKeyBlob = hostPublicKey.getEncoded();
         this.hostKeyBlob = hostKeyBlob;
         this.signer = hostKey;
         this.hostKey = hostPublicKey;
         this.guessFollows = guessFollows;
         this.guessCorrect = guessCorrect;
      } catch (WrappedException e) {
         throw new StorageErrorException(false, false);
      }
   }

   @Override
   public final boolean processMessage(byte[] message) throws IOException, WrappedException {
      // 30 is SSH_MSG_KEX_ECDH_INIT
      if(message[0] != 30) {
         // Returns false for any other message type, leaving it unhandled.
         return false;
      } else if(this.guessFollows && !this.guessCorrect) {
         // A wrong guessed init packet is consumed without a reply and the flag cleared, so the
         // next ECDH init message is processed normally.
         if(LimbOps.isLoggable(5)) {
            LimbOps.info("Client attempted to guess the kex in use but we determined it was wrong so we\'re waiting for another SSH_MSG_KEX_ECDH_INIT");
         }

         this.guessFollows = false;
         return true;
      } else {
         // Reads the payload after the type byte: offset 1, message.length - 1 bytes.
         Config reader = new Config(1, message.length - 1, message);

         try {
            // Each init message gets a newly generated key pair and a fresh KeyAgreement before
            // the client key is read.
            this.initKeyAgreement();
            byte[] clientKey = reader.readBytes();
            this.clientEphemeralKey = clientKey;
            ECPublicKey publicKey = (ECPublicKey)this.keyPair.getPublic();
            byte[] encodedPoint = AbstractKeyAgreement.encodePoint(publicKey.getW(), publicKey.getParams().getCurve());
            this.serverPublicKey = encodedPoint;
            KeyAgreement agreement = this.keyAgreement;
            String curve = this.curveName;
            byte[] peerKey = this.clientEphemeralKey;
            // The client key is decoded on the same named curve; passing true marks the last phase
            // so generateSecret may follow.
            agreement.doPhase(AbstractKeyAgreement.decodePublicKey(curve, peerKey), true);
            byte[] secret = this.keyAgreement.generateSecret();
            byte first = secret[0];
            // prepend a zero byte so the secret stays positive
            if((first & 128) == 128) {
               // Example: a secret starting with byte 0x9A becomes 00 9A ..., one byte longer, so
               // new BigInteger reads it as positive rather than negative.
               byte[] padded = new byte[secret.length + 1];
               java.lang.System.arraycopy(secret, 0, padded, 1, secret.length);
               secret = padded;
            }

            BigInteger sharedSecret = new BigInteger(secret);
            this.bigNumber = sharedSecret;
         } catch (Exception e) {
            // Any failure here, including a malformed client key, becomes a WrappedException; the
            // finally closes the reader either way.
            throw new WrappedException(null, e);
         } finally {
            reader.close();
         }

         // Field order and encoding below fix the hash value: both versions as strings, then each
         // blob as an int length plus raw bytes, then the secret as an mpint.
         ExchangeHash hash = (ExchangeHash)RsaKeyFactory.getInstance().digestFactory.create(this.protocolName);
         String clientVersion = this.clientVersion;
         hash.writeString(clientVersion);
         String serverVersion = this.serverVersion;
         hash.writeString(serverVersion);
         int clientKexInitLength = this.clientKexInit.length;
         hash.writeInt(clientKexInitLength);
         byte[] clientKexInit = this.clientKexInit;
         hash.writeBytes(clientKexInit);
         int serverKexInitLength = this.serverKexInit.length;
         hash.writeInt(serverKexInitLength);
         byte[] serverKexInit = this.serverKexInit;
         hash.writeBytes(serverKexInit);
         int hostKeyLength = this.hostKeyBlob.length;
         hash.writeInt(hostKeyLength);
         byte[] hostKeyBlob = this.hostKeyBlob;
         hash.writeBytes(hostKeyBlob);
         int clientKeyLength = this.clientEphemeralKey.length;
         hash.writeInt(clientKeyLength);
         byte[] clientKey = this.clientEphemeralKey;
         hash.writeBytes(clientKey);
         int serverKeyLength = this.serverPublicKey.length;
         hash.writeInt(serverKeyLength);
         byte[] serverKey = this.serverPublicKey;
         hash.writeBytes(serverKey);
         BigInteger sharedSecret = this.bigNumber;
         hash.writeMpInt(sharedSecret);
         byte[] hashValue = hash.digest.digest();
         this.exchangeHash = hashValue;
         byte[] exchangeHash = this.exchangeHash;
         // The signer stored by initialize signs the finished exchange hash.
         byte[] signature = this.signer.sign(exchangeHash);
         this.signature = signature;
         MessageEncoder reply = new MessageEncoder(this, (byte)2);
         // The reply goes out before the second message built on the same transport.
         this.transport.send(reply, true);
         ErrorCodes connector = this.transport;
         SshOutgoingMessage followUp = new SshOutgoingMessage(connector, (byte)1);
         connector.send(followUp, true);
         return true;
      }
   }

   @Override
   public final void finish() throws IOException {
      try {
         // keeps the WrappedException alternative below legal
         if (false) {
            throw (WrappedException) null;
         }
         // Checked crypto failures become an IOException carrying the original message and cause.
         this.initKeyAgreement();
      } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | WrappedException e) {
         Throwable cause = e;
         throw ViewUtils.wrapIOException(cause.getMessage(), cause);
      }
   }

   public final void initKeyAgreement() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
      RsaKeyFactory.getInstance().digestFactory.create(this.protocolName);
      // For both the generator and the agreement, a provider registered in CryptoUtils is used
      // when present, otherwise the platform's default lookup.
      if(CryptoUtils.getProvider(CryptoUtils.keyPairAlgorithm) == null) {
         String algorithm = CryptoUtils.keyPairAlgorithm;
         KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
         this.keyPairGenerator = generator;
      } else {
         String algorithm = CryptoUtils.keyPairAlgorithm;
         KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, CryptoUtils.getProvider(algorithm));
         this.keyPairGenerator = generator;
      }

      if(CryptoUtils.getProvider("ECDH") == null) {
         KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
         this.keyAgreement = agreement;
      } else {
         KeyAgreement agreement = KeyAgreement.getInstance("ECDH", CryptoUtils.getProvider("ECDH"));
         this.keyAgreement = agreement;
      }

      // curveName must be a curve name the generator accepts, or initialize throws
      // InvalidAlgorithmParameterException.
      ECGenParameterSpec spec = new ECGenParameterSpec(this.curveName);
      this.keyPairGenerator.initialize(spec);
      KeyPair pair = this.keyPairGenerator.generateKeyPair();
      this.keyPair = pair;
      KeyAgreement agreement = this.keyAgreement;
      // Each call replaces the previous key pair and agreement, binding the new agreement to the
      // new private key.
      agreement.init(this.keyPair.getPrivate());
   }
}
