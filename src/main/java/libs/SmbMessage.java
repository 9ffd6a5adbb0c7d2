package libs;

/**
 * An SMB1 AndX message (as SmbWriteAndXResponse sees it): subclasses read their parameter words,
 * bytes and data, and write their data.
 */
public abstract class SmbMessage {
    public abstract int readParameters(int offset, byte[] buffer);

    public abstract int readBytes(int offset, byte[] buffer);

    public abstract int readData(int offset, byte[] buffer);

    public abstract int writeData(int offset, byte[] buffer);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
