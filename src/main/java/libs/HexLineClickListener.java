package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.beta.R;

/**
 * A tap on a line of the hex viewer copies that line (offset, hex bytes and characters) to the
 * clipboard.
 */
public final class HexLineClickListener implements AdapterView.OnItemClickListener {
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object line = parent.getItemAtPosition(position);
		if (line == null) {
			return;
		}
		ViewUtils.copyToClipboard(String.valueOf(line).trim(), null);
		ToastUtils.show(R.string.done);
	}
}
