package libs;

import android.view.View;
import android.widget.TextView;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * OK of the dialog that names a skin (kind 3): the name and author typed there are stored with
 * the skin's colors, the author in slot 99, and the skin is saved under the name and selected.
 * An empty name keeps the dialog open.
 */
public final class NameDisplayListener implements View.OnClickListener {
	public final PreferenceActivity activity;
	public final LinkedHashMap skins;
	public final List skinColors;
	public final BaseDialog dialog;
	public final byte kind;

	public NameDisplayListener(PreferenceActivity activity, LinkedHashMap skins, List skinColors, BaseDialog dialog, byte kind) {
		this.activity = activity;
		this.skins = skins;
		this.skinColors = skinColors;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public final void onClick(View view) {
		String name = ((TextView) dialog.findViewById(R.string.enter_name)).getText().toString().trim();
		if (StringUtils2.isEmpty(name)) {
			ToastUtils.show(R.string.enter_name);
			return;
		}
		String author = ((TextView) dialog.findViewById(R.string.author)).getText().toString().trim();
		if (skinColors.size() > 99) {
			skinColors.set(99, author);
		}
		PreferenceActivity.saveSkin(name, skinColors, null);
		skins.put(name, ThemeUtils.encodeSkinValues(skinColors));
		dialog.dismiss();
	}
}
