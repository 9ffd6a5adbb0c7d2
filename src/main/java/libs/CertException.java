/*
 * An IOException carrying a fault message. The int constructor turns a numeric code into a fault
 * name by binary search over a code table, and falls back to hex text when the code is not listed.
 */
package libs;

import java.io.IOException;

public final class CertException extends IOException implements FaultCode {
    /**
     * Must stay sorted ascending and index-aligned with FAULT_NAMES, because describe
     * binary-searches this array and returns the name at the same index.
     */
    public static final int[] FAULT_CODES = {1, 5, 1752, 1783, 469762054, 469762074, 469827586, 469827587, 469827595};

    public static final java.lang.String[] FAULT_NAMES = {"DCERPC_FAULT_OTHER", "DCERPC_FAULT_ACCESS_DENIED", "DCERPC_FAULT_CANT_PERFORM", "DCERPC_FAULT_NDR", "DCERPC_FAULT_INVALID_TAG", "DCERPC_FAULT_CONTEXT_MISMATCH", "DCERPC_FAULT_OP_RNG_ERROR", "DCERPC_FAULT_UNK_IF", "DCERPC_FAULT_PROTO_ERROR"};

    public CertException() {
        super("Decryption failed");
    }

    public CertException(final int msg) {
        super(describe(msg));
    }

    public CertException(final int msg, final java.lang.String backend) {
        super(backend);
        // Codes outside 1 to 6 go to ErrorThrower.throwIllegalArgument; the message is the backend
        // string, and the code is not stored.
        if (msg < 1 || msg > 6) {
            ErrorThrower.throwIllegalArgument();
        }

    }

    public CertException(final java.lang.String message) {
        super(message);
    }

    private static java.lang.String describe(final int code) {
        int i = 0;
        int j = FAULT_CODES.length - 1;
        while (j >= i) {
            int k = (i + j) / 2;
            // Example with 1752: k=4 (469762054) is larger so j=3; k=1 (5) is smaller so i=2; k=2
            // matches and gives DCERPC_FAULT_CANT_PERFORM.
            if (code > FAULT_CODES[k]) {
                i = k + 1;
            } else {
                if (code >= FAULT_CODES[k]) {
                    return FAULT_NAMES[k];
                }
                j = k - 1;
            }
        }
        // A code not in the table, such as 2, becomes "0x" followed by HexUtils text for the code,
        // built with width 8.
        return "0x" + HexUtils.toHexString(code, 8);
    }
}
