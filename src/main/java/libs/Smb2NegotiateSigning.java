/*
 * SMB2 negotiate security-mode flag bits: signing enabled is 1 and signing required is 2. They are
 * exposed as long values through FlagValue.
 */
package libs;

public enum Smb2NegotiateSigning implements FlagValue {
    SMB2_NEGOTIATE_SIGNING_ENABLED(1),
    SMB2_NEGOTIATE_SIGNING_REQUIRED(2);
    
    public final int value;

    private Smb2NegotiateSigning(long j) {
        this.value = (int) j;
    }

    @Override // libs.FlagValue
    public final long getValue() {
        return this.value;
    }
}
