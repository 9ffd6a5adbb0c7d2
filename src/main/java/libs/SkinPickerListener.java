/*
 * Handles a click in the skin options menu. The options dialog always closes first, then the
 * clicked entry's itemId picks an action. Action 1 stores the night skin, 2 parses the skin value
 * into an editor, 3 opens an export chooser, 4 deletes the skin from the "Skins" preferences, and
 * 5 removes the loaded theme.
 */
package libs;

import android.content.SharedPreferences;
import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.PreferenceActivity;

import com.fenbemex.beta.R;
import java.util.ArrayList;

public final class SkinPickerListener extends AbstractBase {
	
	public final PreferenceActivity activity;
	public final ArrayList items;
	public final OptionDialog optionDialog;
	public final OptionDialog parentDialog;
	public final boolean resetSkin;
	public final String skinName;
	public final Object value;
	public final CharSequence title;
	public final boolean applyNow;
	
	public SkinPickerListener(PreferenceActivity activity, ArrayList items, OptionDialog optionDialog, OptionDialog parentDialog, boolean resetSkin, String skinName, Object value, CharSequence title, boolean applyNow) {
		this.activity = activity;
		this.items = items;
		this.optionDialog = optionDialog;
		this.parentDialog = parentDialog;
		this.resetSkin = resetSkin;
		this.skinName = skinName;
		this.value = value;
		this.title = title;
		this.applyNow = applyNow;
	}
	
	@Override
	public void onItemClick(View view, int position) {
		// Every element of items must be a ListEntry, because its itemId, not the row position,
		// selects the action.
		int action = ((ListEntry) this.items.get(position)).itemId;
		this.optionDialog.dismiss();
		String skinName = this.skinName;
		BaseDialog parentDialog = this.parentDialog;
		PreferenceActivity activity = this.activity;
		// The nested != tests dispatch in turn: 1 goes to the night-skin code at the end, 2 to
		// parsing, 3 to export, 4 to deletion, and any other value to the action-5 check.
		if (action != 1) {
			Object value = this.value;
			if (action != 2) {
				if (action != 3) {
					if (action != 4) {
						// Action 5 (remove the loaded theme) does nothing unless a theme is loaded.
						if (action == 5 && ThemeUtils.options != null) {
							boolean updating = PreferenceActivity.checkingUpdates;
							// The theme directory is emptied before ThemeUtils.load() runs, so the
							// reload sees it empty. The cache is then cleared and the parent
							// dialog closed.
							SdFileSystem.delete(ThemeUtils.getThemeDir(), false);
								ThemeUtils.load();
							activity.clearThemeCache();
							parentDialog.dismiss();
						}
						return;
					}
					
					SettingsStore settings = AppImpl.storage;
					
					settings.getClass();
					SharedPreferences.Editor editor = SettingsStore.openPreferences("Skins").edit();
					editor.remove(skinName);
					// commit() writes synchronously, so the removal is stored before showSkinsMenu
					// rebuilds the skin list.
					editor.commit();
					
					// With applyNow, the saved customization is cleared and the theme cache
					// dropped. The parent dialog then closes either way.
					if (applyNow) {
						boolean updating = PreferenceActivity.checkingUpdates;
						AppImpl.storage.setSavedCustomized(null);
						if (!StringUtils2.isEmpty(null)) {
							SettingsStore skinSettings = AppImpl.storage;
							skinSettings.getClass();
							String defaultValue = ThemeUtils.getSkinValueByKey(null);
							SharedPreferences.Editor editor2 = SettingsStore.openPreferences("Skins").edit();
							editor2.putString(null, defaultValue);
							editor2.commit();
							skinSettings.skinValues = SettingsStore.defaultValues();
						}
						
						activity.clearThemeCache();
					}
					parentDialog.dismiss();
					activity.showSkinsMenu();
					return;
				}
				
				// Concatenation gives "null" rather than throwing when value is null.
				String text = value + "";
				boolean updating = PreferenceActivity.checkingUpdates;
				OptionDialog export = new OptionDialog(activity, LocaleHelper.getString(R.string.export), null);
				export.setItems(new String[]{LocaleHelper.getString(R.string.clipboard), "mic"}, new DialogItemClickListener(activity, export, text, this.title, (byte) 5));
				export.display(false);
				export.setCancelable(false);
				return;
			}
			parentDialog.dismiss();
			
			// Here value must be non-null, since toString is called on it directly.
			String string = value.toString();
			boolean updating = PreferenceActivity.checkingUpdates;
			try {
				ArrayList themeItems = ThemeUtils.parseSkinValues(string);
				// A null parse result shows the cannot_get_clipboard toast. Any throwable is
				// logged under "PrefAct" and its stack trace is shown as a toast.
				if (themeItems != null) activity.showSkinDialog(skinName, themeItems);
				else ToastUtils.show(activity, R.string.cannot_get_clipboard, 0, false);
			} catch (Throwable e) {
				String errorMessage = StringUtils.stackTraceOf(e);
				AppLogger.errorTagged("PrefAct", errorMessage);
				ToastUtils.show(activity, errorMessage, 0, false);
			}
			return;
		}
		parentDialog.dismiss();
		
		SettingsStore settings = AppImpl.storage;
		// With resetSkin, an empty string is stored; otherwise the skin name is stored, so "Dark"
		// with resetSkin false stores "Dark".
		String nightSkin = resetSkin ? "" : skinName;
		
		settings.prefsEditor.putString("night_skin", nightSkin);
		settings.prefsEditor.commit();
		settings.nightSkin = nightSkin;
		
		boolean updating = PreferenceActivity.checkingUpdates;
		activity.clearThemeCache();
	}
	
}
