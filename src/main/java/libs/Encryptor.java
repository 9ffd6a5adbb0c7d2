package libs;

import java.security.SecureRandom;
import javax.crypto.SecretKey;

/**
 * Encrypts the SMB server's responses and decrypts encrypted requests with the AEAD cipher the
 * connection negotiated, behind an SMB3 transform header whose last 32 bytes are the associated
 * data and whose signature field holds the tag.
 */
public final class Encryptor {
    private static final int TAG_LENGTH = 16;
    private final TypedHelper crypto;
    private final SecureRandom random = new SecureRandom();
    private AeadCipherSuite cipherSuite;

    public Encryptor(TypedHelper crypto) {
        this.crypto = crypto;
    }

    /** Takes the cipher the connection negotiated. */
    public void init(ItemSession channel) {
        this.cipherSuite = channel.getCipherSuite();
    }

    /** True for a transform header that says its message is encrypted, once a cipher is known. */
    public boolean canDecrypt(SessionPacket packet) {
        return this.cipherSuite != null && ((EncryptedHeader) packet.getHeader()).flags == 1;
    }

    public byte[] decrypt(SessionPacket packet, SecretKey key) {
        EncryptedHeader header = (EncryptedHeader) packet.getHeader();
        byte[] cipherText = packet.getPayload();
        try {
            KeyedCipher cipher = cipher(0, key, header.nonce);
            cipher.setKey(header.associatedData.length, header.associatedData);
            cipher.encryptBlock(cipherText.length, cipherText);
            return cipher.decryptBlock(TAG_LENGTH, header.signature);
        } catch (ImportException e) {
            throw new WrappedException3("Decrypting package failed!", e);
        }
    }

    /** The message behind a transform header for sessionId, encrypted with key. */
    public byte[] encrypt(byte[] message, long sessionId, SecretKey key) {
        byte[] nonce = new byte[16];
        byte[] random = new byte[this.cipherSuite.ivLength];
        this.random.nextBytes(random);
        System.arraycopy(random, 0, nonce, 0, random.length);
        PacketWriter aad = new PacketWriter();
        aad.putBytes(16, nonce);
        aad.putUInt32(message.length);
        aad.putReserved(2);
        aad.putUInt16(1);
        aad.putUInt64(sessionId);
        byte[] associatedData = aad.toByteArray();
        byte[] sealed;
        try {
            KeyedCipher cipher = cipher(1, key, nonce);
            cipher.setKey(associatedData.length, associatedData);
            cipher.encryptBlock(message.length, message);
            sealed = cipher.decryptBlock(0, new byte[0]);
        } catch (ImportException e) {
            throw new WrappedException3("Encrypting package failed!", e);
        }
        int cipherLength = sealed.length - TAG_LENGTH;
        PacketWriter out = new PacketWriter();
        out.putBytes(4, EncryptedHeader.PROTOCOL_ID);
        out.putRawBytes(TAG_LENGTH, java.util.Arrays.copyOfRange(sealed, cipherLength, sealed.length));
        out.putBytes(associatedData.length, associatedData);
        out.putBytes(cipherLength, sealed);
        return out.toByteArray();
    }

    /** A cipher set up to encrypt (mode 1) or decrypt (mode 0) under key and the nonce's IV bytes. */
    private KeyedCipher cipher(int mode, SecretKey key, byte[] nonce) throws ImportException {
        KeyedCipher cipher = this.crypto.createCipher(this.cipherSuite.transformation);
        cipher.decryptInto(mode, key.getEncoded(), new ByteArraySpec(java.util.Arrays.copyOf(nonce, this.cipherSuite.ivLength)));
        return cipher;
    }
}
