/*
 * Settings object whose clone gets a separately constructed DefaultSource.
 */
package libs;

public class CopyableSettings extends BaseSettings implements Cloneable {

    public CopyableSettings() {
        super(new DefaultSource());
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        CopyableSettings copy = (CopyableSettings) super.clone();
        // super.clone copies fields shallowly, so this step gives the copy its own digest object
        // instead of sharing one.
        copy.digest = new DefaultSource((DefaultSource) this.digest);
        return copy;
    }
}
