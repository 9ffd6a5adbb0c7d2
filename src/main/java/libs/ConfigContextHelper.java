package libs;

import android.content.res.Configuration;

public abstract class ConfigContextHelper {

	/**
	 * Requires API level 17 or later, where createConfigurationContext exists.
	 */
	public static void createConfigContext(android.content.Context context, Configuration config) {
		context.createConfigurationContext(config);
	}

}
