package libs;

/** An enum constant of the SMB2 code that stands for a fixed number or bit on the wire. */
public interface FlagValue {
    long getValue();
}
