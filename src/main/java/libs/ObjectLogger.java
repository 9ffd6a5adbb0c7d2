package libs;

import java.util.logging.Logger;

public abstract class ObjectLogger {
	/**
	 * Shared logger named psd.objects.
	 */
	public static final Logger logger = Logger.getLogger("psd.objects");
}
