/*
 * Parameter spec that holds its own copy of a byte array, so later changes to the caller's buffer
 * do not reach bytes.
 */
package libs;

import java.security.spec.AlgorithmParameterSpec;

public final class ByteArraySpec implements AlgorithmParameterSpec {

    public final byte[] bytes;

    public ByteArraySpec(byte[] buffer) {
        int length = buffer.length;
        if (length < 0 || length > buffer.length) {
            ErrorThrower.throwIllegalArgumentMessage("Invalid buffer arguments");
            throw null;
        }
        bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
    }
}
