package libs;

/**
 * The class of an ASN.1 tag, with the value of its two high bits in the identifier octet.
 */
public enum Width {
    UNIVERSAL(0x00),
    APPLICATION(0x40),
    CONTEXT_SPECIFIC(0x80),
    PRIVATE(0xC0);

    public final int value;

    Width(int value) {
        this.value = value;
    }
}
