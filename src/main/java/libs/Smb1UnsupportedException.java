package libs;

/**
 * Thrown because SMBJ does not support SMBv1.
 */
public final class Smb1UnsupportedException extends SmbException {
  public Smb1UnsupportedException() {
    // The message is fixed, so instances carry no detail about the request.
    super("SMBv1 is not supported by SMBJ");
  }
}
