package libs;

/** The SMB2 FileAllocationInformation record (class 19): the allocation size in bytes. */
public final class LongValue implements Sink2 {
    public final long value;

    public LongValue(long value) {
        this.value = value;
    }
}
