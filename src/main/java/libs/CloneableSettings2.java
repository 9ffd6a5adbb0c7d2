/*
 * Settings holder over a SettingsData; each clone gets its own copy of that data.
 */
package libs;

public class CloneableSettings2 extends CopyableBase implements Cloneable{

    public CloneableSettings2() {
        super(new SettingsData());
    }

    @Override
    public final java.lang.Object clone() throws CloneNotSupportedException {
        CloneableSettings2 copy = (CloneableSettings2) super.clone();
        // Object.clone copies the data reference only, so replacing it keeps edits to the clone
        // from reaching the original.
        copy.data = new SettingsData((SettingsData) this.data);
        return copy;
    }

}
