package libs;

/**
 * An SMB1 transaction request (SMB_COM_TRANSACTION and its sub-commands, such as
 * PeekNamedPipeTransport): the pipe or path it names, its sub-command (opCode), timeout
 * (unsetValue, -1 = wait), maximum parameter and data counts (reserved, mode), setup word count
 * (version) and word count (structureSize), and the transaction buffer it is written into
 * (BufferPool.allocatePair). Subclasses write and read their own setup words and parameters.
 */
public abstract class SmbTransaction {
    public byte[] txnBuffer;
    public String pipeName;
    public int structureSize;
    public int opCode;
    public int unsetValue;
    public int reserved;
    public int mode;
    public int version;

    /** Writes the setup words at offset; the count of bytes written. */
    public abstract int encodeAt(int offset, byte[] buffer);

    /** Writes the data (the transaction body) at offset; the count of bytes written. */
    public abstract int decodeAt(int offset, byte[] buffer);

    /** Writes the parameters from the start of buffer; the count of bytes written. */
    public abstract int decodeAll(byte[] buffer);

    @Override
    public String toString() {
        return "subCommand=0x" + Integer.toHexString(opCode) + ",timeout=" + unsetValue + ",maxParameterCount=" + reserved
                + ",maxDataCount=" + mode + ",setupCount=" + version + ",wordCount=" + structureSize;
    }
}
