package exceptions;

/** The archive entry is encrypted and no usable password was given. */
public class EncryptedException extends RuntimeException {
	public EncryptedException() {
	}
}
