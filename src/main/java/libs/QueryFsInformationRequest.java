/*
 * Builds a TRANS2 request asking for file system information at a chosen level. The constructor
 * fixes the header fields, and each write method fills its block of the buffer and returns the
 * number of bytes it reports as written.
 */
package libs;

/**
 * TRANS2 request that queries file system information.
 */
public final class QueryFsInformationRequest extends SmbTransactionRequest {

    public final int informationLevel;

    /**
     * Construct a Trans2QueryFSInformation request object.
     *
     * @param informationLevel the information level to query
     */
    public QueryFsInformationRequest(final int informationLevel) {
        timeout = 50;
        command = 3;
        this.informationLevel = informationLevel;
        setupWords = 2;
        flags = 0;
        dataOffset = 0;
        maxResponse = 0x320;
    }

    @Override
    public final int writeParameters(final int dataOffset, final byte[] dst) {
        // No parameter bytes are written, and 0 reports an empty parameter block.
        return 0;
    }

    @Override
    public final int writeSetup(final int dataOffset, final byte[] dst) {
        // The setup is the command value followed by a zero byte, which matches the returned
        // length of 2.
        dst[dataOffset] = command;
        dst[dataOffset + 1] = (byte) 0x00;
        return 2;
    }

    @Override
    public final int writeData(final byte[] dst) {
        // The level is written from index 0 of dst rather than at any offset argument, and the
        // block is reported as 2 bytes long.
        SmbEncoding.writeLevel(informationLevel, 0, dst);
        return 2;
    }

    @Override
    public final String toString() {
        final StringBuilder ret = new StringBuilder("Trans2QueryFSInformation[");
        ret.append(super.toString());
        ret.append(",informationLevel=0x").append(HexStrings.toHex(informationLevel, 3));
        ret.append("]");

        return ret.toString();
    }
}
