/*
 * Bit flags for an SMB2 session, each a single bit stored as an int and exposed as a long through
 * FlagValue.
 */
package libs;

public enum Smb2SessionFlag implements FlagValue {
    SMB2_SESSION_FLAG_IS_GUEST(0x0001),
    SMB2_SESSION_FLAG_IS_NULL(0x0002),
    SMB2_SESSION_FLAG_ENCRYPT_DATA(0x0004);

    public final int value;

    Smb2SessionFlag(long value) {
        // Narrowing to int loses nothing, since every constant is at most 0x0004.
        this.value = (int) value;
    }

    @Override
    public final long getValue() {
        return value;
    }
}
