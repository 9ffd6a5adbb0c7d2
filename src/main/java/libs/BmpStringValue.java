package libs;

import java.nio.charset.StandardCharsets;

/**
 * The ASN.1 BMPString (universal tag 30): two big-endian bytes a character.
 */
public final class BmpStringValue extends StringValueBase {
    public BmpStringValue(byte[] value) {
        super(30, value);
    }

    public String getText() {
        return new String(value, StandardCharsets.UTF_16BE);
    }

    @Override
    public String toString() {
        return getText();
    }
}
