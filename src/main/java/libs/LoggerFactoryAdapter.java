package libs;

/**
 * The logger factory a file system hands its SSH client: loggers tagged with the class name.
 */
public final class LoggerFactoryAdapter implements Deadline {
	public final Object owner;
	public final byte kind;

	public LoggerFactoryAdapter(Object owner, byte kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public Logger2 getLogger(Class cls) {
		return new Logger2(cls.getSimpleName());
	}
}
