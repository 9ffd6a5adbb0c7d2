package libs;

/**
 * Both constructors only delegate to Insets30; this class adds nothing else.
 */
public class ConfigBase extends Insets30 {
	public ConfigBase() {
	}

	public ConfigBase(WindowInsetsCompat windowInsets) {
		super(windowInsets);
	}
}
