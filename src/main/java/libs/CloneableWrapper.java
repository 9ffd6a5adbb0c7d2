/*
 * Cloning replaces the shallow-copied state with a new WrappedState built from the original's, so
 * the clone does not share the state object.
 */
package libs;

public class CloneableWrapper extends CopyableBase implements Cloneable {
    public CloneableWrapper() {
        super(new WrappedState());
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        CopyableBase copy = (CloneableWrapper) super.clone();
        copy.state = new WrappedState((WrappedState) this.state);
        return copy;
    }
}
