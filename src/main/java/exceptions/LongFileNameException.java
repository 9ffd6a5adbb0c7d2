package exceptions;

/**
 * A file name the file system refuses as too long (ENAMETOOLONG), even after shortening.
 * Unchecked: FileUtils.createFile throws it without declaring it.
 */
public class LongFileNameException extends RuntimeException {
	public LongFileNameException(String message) {
		super(message);
	}
}
