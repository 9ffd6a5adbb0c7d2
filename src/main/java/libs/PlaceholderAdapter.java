package libs;

import com.fenbemex.providers.FileProvider;

/**
 * Runs a provider call from another process on a background thread: FileProvider.dispatch posts
 * it and waits on its future for the result.
 */
final public class PlaceholderAdapter extends BackgroundTask2 {
	@Override
	public Object doInBackground(Object... params) {
		return FileProvider.handleRemoteCall(params);
	}
}
