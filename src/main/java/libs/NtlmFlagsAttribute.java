/*
 * Attribute pair fixed to the MsvAvFlags id, with or without a value.
 */
package libs;

public final class NtlmFlagsAttribute extends AvPair {

    public NtlmFlagsAttribute(long value) {
        super(AvId.MsvAvFlags, value);
    }

    public NtlmFlagsAttribute() {
        super(AvId.MsvAvFlags);
    }
}
