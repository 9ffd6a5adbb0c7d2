/*
 * Tests whether bytes match a format, then reads them into a Request4.
 */
package libs;

public interface KeyCodec {
    boolean matches(byte[] bArr);

    Request4 read(byte[] bArr) throws Smb1UnsupportedException;
}
