package libs;

import android.content.Context;

/**
 * The context handed to MediaPlayer.setDataSource by the player service: the application
 * context, which outlives the service, so a player kept by the service's playback does not hold
 * on to a destroyed service.
 */
public final class ContextHelper {
	private ContextHelper() {
	}

	public static Context wrap(Context context) {
		Context app = context.getApplicationContext();
		return app != null ? app : context;
	}
}
