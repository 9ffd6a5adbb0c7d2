package libs;

/**
 * The SMB2 protocol dialects, by their 16-bit wire values. The declaration order is the order of
 * the versions; callers switch on ordinal().
 */
public enum Dialect implements FlagValue {
    UNKNOWN(0),
    SMB_2_0_2(0x0202),
    SMB_2_1(0x0210),
    SMB_2XX(0x02FF),
    SMB_3_0(0x0300),
    SMB_3_0_2(0x0302),
    SMB_3_1_1(0x0311);

    public final int value;

    Dialect(int value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }

    /** The dialect of a wire value; UNKNOWN for any other value. */
    public static Dialect fromValue(int value) {
        for (Dialect dialect : values()) {
            if (dialect.value == value) {
                return dialect;
            }
        }
        return UNKNOWN;
    }

    /** SMB 3.0 and later. */
    public final boolean isSmb3() {
        return this == SMB_3_0 || this == SMB_3_0_2 || this == SMB_3_1_1;
    }

    public final boolean isSmb311() {
        return this == SMB_3_1_1;
    }

    /** Encryption came with SMB 3.0. */
    public final boolean supportsEncryption() {
        return isSmb3();
    }

    /** Credit charges larger than one came with SMB 2.1. */
    public final boolean supportsMultiCredit() {
        return this != UNKNOWN && this != SMB_2_0_2;
    }
}
