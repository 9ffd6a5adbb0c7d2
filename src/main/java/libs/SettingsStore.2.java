package libs;

public class SettingsStore extends BaseSettings implements Cloneable {

	public SettingsStore() {
		super(new ByteBlock(384));
	}

	@Override
	public final java.lang.Object clone() throws CloneNotSupportedException {
		BaseSettings backupStore = (SettingsStore) super.clone();
		// The clone gets a new ByteBlock built from this one, so the two stores never hold the
		// same block object.
		backupStore.data = new ByteBlock((ByteBlock) data);
		return backupStore;
	}

}
