package libs;

/**
 * An ASN.1 value: its tag, and the Java value it stands for.
 */
public abstract class Sign {
    public final Size type;

    public Sign(Size type) {
        this.type = type;
    }

    public abstract Object getValue();
}
