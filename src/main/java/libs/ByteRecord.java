package libs;

/** The SMB2 FileDispositionInformation record (class 13): set on a handle, the file is deleted on close. */
public final class ByteRecord {
}
