/*
 * Checked exception carrying a message and, in the second form, the IOException that caused it.
 */
package libs;

import java.io.IOException;

public final class EncodingException extends Exception {
    public EncodingException(java.lang.String str) {
        super(str);
    }

    public EncodingException(java.lang.String str, IOException cause) {
        super(str, cause);
    }
}
