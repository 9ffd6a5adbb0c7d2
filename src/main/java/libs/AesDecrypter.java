package libs;

import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.AESExtraDataRecord;

/**
 * WinZip AES decryption of an entry's data (zip4j's), as the ByteTransform that
 * EncryptedEntryStream applies to each read; authBytes takes the 10 authentication bytes stored
 * after the data.
 */
public final class AesDecrypter extends AESDecrypter implements ByteTransform {
    public byte[] authBytes;

    public AesDecrypter(AESExtraDataRecord record, char[] password, byte[] salt, byte[] verifier, boolean utf8) throws ZipException {
        super(record, password, salt, verifier, utf8);
    }

    @Override
    public int transform(int offset, int length, byte[] buffer) {
        try {
            return decryptData(buffer, offset, length);
        } catch (ZipException e) {
            throw new CheckException(e.getMessage(), 8);
        }
    }
}
