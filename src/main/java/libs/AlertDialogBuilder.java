package libs;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;

import com.fenbemex.beta.R;

/**
 * The fingerprint row of a key dialog (BrowseDrawerController.createRowView): a line of text that
 * tells whether the sensor is listening. setup starts a biometric authentication; its success
 * (BiometricCallback) sets authenticated and runs successCallback, which unlocks as if the key had
 * been entered (isBiometric then tells the key check to pass).
 */
public final class AlertDialogBuilder extends TextView {

	/** What runs when the sensor accepts a finger. */
	public interface Callback {
		void dispatch();
	}

	public boolean authenticated;
	public Callback successCallback;
	public CancelableSignal signal;
	public int displayMode;

	public AlertDialogBuilder(Activity activity) {
		super(activity);
		setGravity(Gravity.CENTER);
		setTextColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
		setDisplayMode(0);
	}

	/**
	 * Keeps onSuccess and, when useFingerprint and a key is set (hasLock), starts listening on the
	 * sensor. showKeyInput tells that the key field is offered beside it.
	 */
	public final void setup(boolean showKeyInput, boolean useFingerprint, Callback onSuccess, boolean hasLock) {
		successCallback = onSuccess;
		authenticated = false;
		if (useFingerprint && hasLock) {
			setDisplayMode(showKeyInput ? 2 : 1);
			signal = new CancelableSignal();
			TaggedHolder callback = new TaggedHolder((byte) 30);
			callback.state = this;
			AbstractBase.authenticate(signal, callback);
		}
	}

	/** True once the sensor accepted a finger. */
	public final boolean isBiometric() {
		return authenticated;
	}

	/**
	 * 0 stops listening and shows nothing, 1 asks for a finger, 2 asks for a finger or the key.
	 */
	public final void setDisplayMode(int mode) {
		displayMode = mode;
		if (mode == 0) {
			CancelableSignal s = signal;
			if (s != null) {
				s.cancel();
				signal = null;
			}
			setText("");
			return;
		}
		String text = LocaleHelper.getString(R.string.touch_sensor);
		if (mode == 2) {
			text = text + "\n" + LocaleHelper.getString(R.string.or_enter_key);
		}
		setText(text);
	}
}
