/*
 * SMB write response that reads only a count from its parameter words.
 */
package libs;

public final class WriteResponse extends SmbResponseBase {
    public long count;

    @Override
    public final int writeParameters(int i, byte[] bArr) {
        // Nothing is written here; this and the body methods return a length of 0.
        return 0;
    }

    @Override
    public final int writeBody(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final int readBody(int i, byte[] bArr) {
        return 0;
    }

    @Override
    public final int readParameters(int i, byte[] bArr) {
        // The 16-bit word is masked so values from 32768 up stay positive; the method returns 8
        // whatever the input.
        this.count = SmbResponseBase.readWord(i, bArr) & 65535;
        return 8;
    }

    @Override
    public final java.lang.String toString() {
        return new java.lang.String(new StringBuilder("SmbComWriteResponse[").append(super.toString()).append(",count=").append(this.count).append("]").toString());
    }

}
