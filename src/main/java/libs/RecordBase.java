package libs;

/**
 * Base of DefaultRecord, built from an int (DefaultRecord passes 0); no member of it is used.
 */
public class RecordBase {
    public final int value;

    public RecordBase(int value) {
        this.value = value;
    }
}
