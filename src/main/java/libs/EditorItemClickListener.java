/*
 * Handles item clicks in a text editor activity's popup list: mode 0 switches to the tab whose
 * scroll view is stored in the clicked entry, and other modes apply an options menu entry. Option
 * toggles either flip activity flags or act on every open tab's editor, after which the popup is
 * dismissed whatever the outcome.
 */
package libs;

import android.widget.AdapterView;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiScrollView;

import java.util.ArrayList;

public final class EditorItemClickListener implements AdapterView.OnItemClickListener {
	public final byte mode;
	public final TextEditorActivity activity;

	@Override
	public final void onItemClick(final AdapterView adapterView, final android.view.View view, final int i,
	                              final long j) {
		final TextEditorActivity activity = this.activity;
		switch (mode) {
		case 0:
			int ignored = TextEditorActivity.ZERO;
			activity.selectTab(
					(MiScrollView) ((ListEntry) adapterView.getAdapter().getItem(i)).getDataAt(0),
					false);
			activity.popup.dismiss();
			break;
		default:
			ignored = TextEditorActivity.ZERO;
			MiEditor currentEditor;
			try {
				final ListEntry menuItem = (ListEntry) adapterView.getAdapter()
						.getItem(i);
				// A running highlight is stopped before any option is applied, and the settings are saved
				// after every successful one.
				activity.cancelUpdate();
				switch (menuItem.itemId) {
				// Item 4 changes nothing but still leads to the settings save below.
				case 4:
					break;
				case 5:
					// Each flag is flipped in place and its new value passed on.
					activity.setFullScreen(activity.fullscreen ^= true);
					break;
				case 6:
					activity.setKeyboardDisabled((activity.noKeyboard ^= true));
					break;
				case 8:
					activity.startWithKeyboard = !activity.startWithKeyboard;
					break;

				case 9:
					activity.startAtEnd = !activity.startAtEnd;
					if (activity.startAtEnd) {
						// Starting at the end and restoring saved offsets exclude each other, so
						// enabling either one clears the other.
						activity.saveOffsets = false;
					}
					break;

				case 11:
					activity.saveOffsets = !activity.saveOffsets;
					if (activity.saveOffsets) {
						activity.startAtEnd = false;
					}
					break;

				default:
					final ArrayList scrollViews = activity.getTabAdapter().pages;
					final int count = scrollViews.size();
					// One target state, the opposite of the current editor's, is applied to every
					// tab; if the current editor is read-only, all tabs become editable.
					final boolean editable = menuItem.itemId == 0 && !activity.currentEditor.editable;
					for (int index = 0; index < count; ++index) {
						currentEditor = (MiEditor) ((MiScrollView) scrollViews
								.get(index)).onScrollChangedListener;
						if (menuItem.itemId == 0) {
							currentEditor.setEditable(editable);
							if (currentEditor.editable) {
								currentEditor.requestFocus();
							} else {
								currentEditor.clearFocus();
							}
							if (currentEditor.editable) {
								AppUtils2.toggleKeyboard(activity, currentEditor, false);
							}
							if (!currentEditor.editable) {
								currentEditor.postDelayed(new FocusRequest(
										currentEditor, (byte) 1), 100L);
							}
							activity.saveSettings(currentEditor, null);
						} else if (menuItem.itemId == 1) {
							activity.uiHandler.postDelayed(new EditorTask3(
									activity, currentEditor, (byte) 4), 50L);
						} else if (menuItem.itemId == 3) {
							// Each editor flips its own line-number flag, so tabs that differ keep
							// differing.
							currentEditor.showLineNumbers = !currentEditor.showLineNumbers;
							currentEditor.updatePadding();
							currentEditor.invalidate();
						}
					}
					break;
				}
				activity.saveSettings(activity.currentEditor, null);

			} catch (final Throwable th) {
			}
			activity.popup.dismiss();
			break;
		}
	}

	public EditorItemClickListener(final TextEditorActivity self,
	                               final byte i) {
		super();
		mode = i;
		activity = self;
		return;
	}
}
