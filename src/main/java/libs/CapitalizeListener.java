package libs;

import android.view.View;
import android.widget.CompoundButton;

import com.fenbemex.beta.R;

/**
 * The rename dialog's capitalize toggle: checking it unchecks upper case and lower case, so one
 * case change applies.
 */
public final class CapitalizeListener implements CompoundButton.OnCheckedChangeListener {

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			View root = button.getRootView();
			CaseListener.uncheck(root, R.string.uppercase);
			CaseListener.uncheck(root, R.string.lowercase);
		}
	}
}
