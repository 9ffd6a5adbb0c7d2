package libs;

public class CopyableSettings extends BaseSettings implements Cloneable {

    public CopyableSettings() {
        super(new DefaultSource());
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        CopyableSettings copy = (CopyableSettings) super.clone();
        // Each copy gets a new DefaultSource, so the two settings objects never share one source
        // instance.
        copy.source = new DefaultSource((DefaultSource) this.source);
        return copy;
    }
}
