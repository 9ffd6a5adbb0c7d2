/*
 * Parses the SMB WRITE_ANDX response. Only the parameter block is read, giving the written byte
 * count; the data and byte sections are treated as empty and nothing is written.
 */
package libs;

public final class SmbWriteAndXResponse extends SmbMessage {
    public long count;

    @Override
    public final int readBytes(int offset, byte[] buffer) {
        return 0;
    }

    @Override
    public final int readData(int offset, byte[] buffer) {
        return 0;
    }

    @Override
    public final int readParameters(int offset, byte[] buffer) {
        // Masking keeps count in 0..65535. The return value reports 8 parameter bytes consumed.
        this.count = SmbResponseBase.readInt2(offset, buffer) & 65535;
        return 8;
    }

    @Override
    public final int writeData(int offset, byte[] buffer) {
        return 0;
    }

    @Override
    public final java.lang.String toString() {
        return new java.lang.String(new StringBuilder("SmbComWriteAndXResponse[").append(super.toString()).append(",count=").append(this.count).append("]").toString());
    }
}
