package exceptions;

/**
 * A file name the file system refuses (EINVAL), even after its illegal characters were replaced.
 * Unchecked: FileUtils.createFile throws it without declaring it.
 */
public class InvalidArgumentException extends RuntimeException {
	public InvalidArgumentException(String message) {
		super(message);
	}
}
