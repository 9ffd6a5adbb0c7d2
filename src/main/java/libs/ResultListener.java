/*
 * A single-method callback that is handed a ByteProgressListener.
 */
package libs;

public interface ResultListener {
	void onResult(ByteProgressListener listener);
}
