package libs;

import java.io.IOException;

/**
 * Data that can't be decoded, such as bad Base64 in armored text. The kind tells the source:
 * 1 is the armor check of CryptoStreams.
 */
public final class DecodingException extends IOException {
    public final byte kind;

    public DecodingException(String message, Throwable cause, byte kind) {
        super(message, cause);
        this.kind = kind;
    }
}
