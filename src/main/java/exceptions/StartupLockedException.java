package exceptions;

/** The path is locked until the app is unlocked; the message is that path. */
public class StartupLockedException extends RuntimeException {
	public StartupLockedException(String path) {
		super(path);
	}
}
