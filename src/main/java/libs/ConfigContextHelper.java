/*
 * Returns a context whose resources use the given Configuration, via
 * Context.createConfigurationContext.
 */
package libs;

import android.content.res.Configuration;

public abstract class ConfigContextHelper {

	public static android.content.Context createConfigContext(android.content.Context context, Configuration config) {
		return context.createConfigurationContext(config);
	}

}
