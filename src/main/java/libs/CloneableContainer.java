package libs;

/**
 * A container whose {@link RequestOptions} are copied when it is cloned.
 */
public class CloneableContainer extends CopyableBase implements Cloneable {

    public CloneableContainer() {
        super(new RequestOptions());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        final CloneableContainer result = (CloneableContainer) super.clone();

        // Object.clone copies fields shallowly. Without this line, the clone and the original
        // would share one options object.
        result.options = new RequestOptions((RequestOptions) this.options);

        return result;
    }
}
