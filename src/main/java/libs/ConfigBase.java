package libs;

/**
 * Both constructors only delegate to BaseConfig; this class adds nothing else.
 */
public class ConfigBase extends BaseConfig {
	public ConfigBase() {
	}

	public ConfigBase(WindowInsetsData windowInsets) {
		super(windowInsets);
	}
}
