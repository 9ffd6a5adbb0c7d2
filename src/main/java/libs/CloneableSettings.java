package libs;

/**
 * A cloneable settings
 */
public class CloneableSettings extends BaseSettings implements Cloneable {

    public CloneableSettings() {
        super(new SettingsStore());
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        CloneableSettings cloned = (CloneableSettings) super.clone();
        // Gives the clone its own SettingsStore built from this one, so the two instances do not
        // share a store.
        cloned.store = new SettingsStore((SettingsStore) store);
        return cloned;
    }

}
