/*
 * SMB transaction response whose mode byte sets its subCommand and its toString label. Both parse
 * methods return 0 in every mode without reading the buffer.
 */
package libs;

public final class Trans2Response extends SmbTransactionResponse {
    public final byte mode;

    public Trans2Response(byte mode) {
        super();
        this.mode = mode;
        // Mode 1 keeps the inherited subCommand; every other mode sets it to 8.
        switch (this.mode) {
            case 1:
                return;
            default:
                this.subCommand = 8;
                return;
        }
    }

    @Override
    public final int parseResponse(int i, int i2, byte[] bytes) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final int getParameterCount(byte[] bytes) {
        switch (this.mode) {
            case 0:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public final java.lang.String toString() {
        // Mode 0 is labelled Trans2SetFileInformationResponse; every other mode is labelled
        // TransWaitNamedPipeResponse.
        switch (this.mode) {
            case 0:
                return new StringBuilder("Trans2SetFileInformationResponse[").append(super.toString()).append("]").toString();
            default:
                return new StringBuilder("TransWaitNamedPipeResponse[").append(super.toString()).append("]").toString();
        }
    }
}
