package libs;

/**
 * Decrypts a PEM private key's body with the cipher its DEK-Info header names.
 */
public interface TaskHandler {
	byte[] decrypt(byte[] data, byte[] iv) throws CipherException;
}
