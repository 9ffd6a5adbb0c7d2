package libs;

/**
 * The record that a TypeSpec is read from; TypeSpec takes its kind from the low 8 bits of flag.
 */
public class SubstreamRecord {
    public int flag;
}
