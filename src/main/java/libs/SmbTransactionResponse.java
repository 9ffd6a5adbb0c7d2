package libs;

/**
 * The response to an SMB1 transaction (SmbTransaction): its command and sub-command, and the
 * transaction buffer its parts are gathered in (BufferPool.allocatePair). Subclasses read their
 * parameters and data.
 */
public abstract class SmbTransactionResponse {
    public byte[] txnBuffer;
    public int command;
    public int subCommand;

    /** Reads the data of length bytes at offset; the count of bytes read. */
    public abstract int parseResponse(int offset, int length, byte[] buffer);

    /** The count of parameter bytes the response carries. */
    public abstract int getParameterCount(byte[] buffer);

    @Override
    public String toString() {
        return "command=0x" + Integer.toHexString(command) + ",subCommand=0x" + Integer.toHexString(subCommand);
    }
}
