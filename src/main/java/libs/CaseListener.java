package libs;

import android.view.View;
import android.widget.CompoundButton;

import com.fenbemex.beta.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rename dialog's upper case (kind 0) and lower case (kind 1) toggles: checking one unchecks
 * the other and capitalize, so one case change applies. The shared flag stops the unchecking from
 * running the other toggle's listener back.
 */
public final class CaseListener implements CompoundButton.OnCheckedChangeListener {
	public final AtomicBoolean updating;
	public final byte kind;

	public CaseListener(AtomicBoolean updating, byte kind) {
		this.updating = updating;
		this.kind = kind;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (!checked || updating.get()) {
			return;
		}
		updating.set(true);
		try {
			View root = button.getRootView();
			uncheck(root, kind == 0 ? R.string.lowercase : R.string.uppercase);
			uncheck(root, R.string.capitalize);
		} finally {
			updating.set(false);
		}
	}

	public static void uncheck(View root, int id) {
		View other = root.findViewById(id);
		if (other instanceof CompoundButton) {
			((CompoundButton) other).setChecked(false);
		}
	}
}
