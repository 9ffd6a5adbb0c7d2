package libs;

/** The SMB2 FileLinkInformation record (class 11), a hard link; no writer handles it. */
public final class ByteNode {
}
