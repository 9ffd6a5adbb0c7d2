/*
 * Enumerates two bit flags, each stored as an int and reported as a long by getValue.
 */
package libs;

public enum DfsFlag implements FlagValue {
    NameListReferral(0x00000002L),
    TargetSetBoundary(0x00000004L);

    public final int value;

    DfsFlag(long value) {
        // Narrowing to int keeps these values intact because both fit in the low 32 bits.
        this.value = (int)value;
    }

    @Override
    public final long getValue() {
        return value;
    }
}
