package libs;

/**
 * Makes the logger of a class, named after it; the SSH and SFTP clients take one in their
 * configuration.
 */
public interface Deadline {
    /** The default factory: plain loggers named after the class. */
    TypedHelper DEFAULT = new TypedHelper((byte) 0, false);

    Logger2 getLogger(Class cls);
}
