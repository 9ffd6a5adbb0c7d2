/*
 * Routes a list click to an action chosen by mode, with target and items cast to what that mode
 * needs. The actions are picking a charset for the content viewer, a book-reader option, a new
 * storage connection, a ringtone type, a drawer action, opening or scanning a path, a background
 * task for an entry, or returning a dialog choice; any other mode sets the editor's history.
 * Because the casts depend on mode, an instance must be built with objects that match it, or the
 * click throws ClassCastException.
 */
package libs;

import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.FileProvider;
import com.fenbemex.widgets.MiEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ItemClickListener extends AbstractBase {
	public final byte mode;
	public final Object target;
	public final Object items;

	public ItemClickListener(Object target, Object items, byte mode) {
		this.mode = mode;
		this.target = target;
		this.items = items;
	}

	@Override
	public final void onItemClick(View view, int position) {
		switch (mode) {
		/* 
		 * Charset Dialog
		 */
		case 0: {
			// Mode 0 expects items as a list of ListEntry whose first data slot holds a
			// CharsetEntry.
			CharsetEntry charset = (CharsetEntry) ((ArrayList<ListEntry>) items).get(position).getDataAt(0);
			// Set encoding
			ContentViewerActivity activity = (ContentViewerActivity) target;
			activity.charset = charset.getCharset();
			// A null charset falls back to Encodings.DEFAULT, so the name() call below never sees
			// null.
			if (activity.charset == null) {
				activity.charset = Encodings.DEFAULT;
			}
			activity.webView.getSettings().setDefaultTextEncodingName(
					activity.charset.name());
			// Reload view
			activity.saveState();
			// saveState runs first, then the activity's own intent is handled again with the new
			// charset in place.
			activity.handleIntent(activity.getIntent());
			break;
		}

		case 1: {
			if (position == 3) {
				new InterruptibleThread(new ErrorPoster(this, (byte) 7)).start();
			} else {
				EBookReaderActivity activity = (EBookReaderActivity) target;
				// Locale.ROOT keeps the lower-casing the same under every device locale; position
				// 3 instead starts an ErrorPoster with this listener.
				new InterruptibleThread(new DispatchRunnable2(activity, activity.bookItem, ((String[]) items)[position].toLowerCase(Locale.ROOT), (byte) 4)).start();
			}
			break;
		}

		/* 
		 * Add connection
		 */
		case 2: {
			final BrowseDrawerController hub = (BrowseDrawerController) target;
			final int itemId = ((ArrayList<ListEntry>) items).get(position).itemId;
			//
			String url = "";
			AlgorithmId conType = null;
			// 
			if (itemId == 126) {
				AtomicBoolean requestFlag = ExternalStorageMap.dialogShowing;
				if (DeviceInfo.canRequestAccess()) {
					ExternalStorageMap.openTreePicker(hub.activity, 118);
				}
				break;
			} else if (itemId == R.id.menu_net_smb) {
				conType = ConnectionType.SMB;
			} else if (itemId == R.id.menu_net_ftp) {
				conType = ConnectionType.FTP;
			} else if (itemId == R.id.menu_net_sftp) {
				conType = ConnectionType.SFTP;
			} else if (itemId == R.id.menu_net_webdav) {
				 conType = ConnectionType.WEBDAVS;
			} else if (itemId == R.id.menu_net_bt) {
				conType = ConnectionType.BLUETOOTH;
			} else if (itemId == R.id.menu_net_backblaze) {
				conType = ConnectionType.BACKBLAZE;
			} else if (itemId == R.id.menu_net_box) {
				conType = ConnectionType.BOX;
			} else if (itemId == R.id.menu_net_terabox) {
				conType = ConnectionType.TERABOX;
			} else if (itemId == R.id.menu_net_gdrive) {
				conType = ConnectionType.GDRIVE;
			} else if (itemId == R.id.menu_net_dropbox) {
				conType = ConnectionType.DROPBOX;
			} else if (itemId == R.id.menu_net_forshared) {
				conType = ConnectionType.FORSHARED;
			} else if (itemId == R.id.menu_net_mailru) {
				conType = ConnectionType.MAILRU;
			} else if (itemId == R.id.menu_net_mediafire) {
				conType = ConnectionType.MEDIAFIRE;
			} else if (itemId == R.id.menu_net_mega) {
				conType = ConnectionType.MEGA;
			} else if (itemId == R.id.menu_net_onedrive_all) {
				conType = ConnectionType.ONEDRIVE;
			} else if (itemId == R.id.menu_net_meo) {
				conType = ConnectionType.MEO;
			} else if (itemId == R.id.menu_net_pcloud) {
				conType = ConnectionType.PCLOUD;
			} else if (itemId == R.id.menu_net_sugarsync) {
				conType = ConnectionType.SUGARSYNC;
			} else if (itemId == R.id.menu_net_yandex) {
				conType = ConnectionType.YANDEX;
			} else if (itemId == R.id.menu_net_forsync) {
				conType = ConnectionType.FORSYNC;
			} else if (itemId == R.id.menu_net_hidrive) {
				conType = ConnectionType.HIDRIVE;
			} else if (itemId == R.id.menu_net_baidu) {
				conType = ConnectionType.BAIDU;
			} else if (itemId == R.id.menu_net_dlna) {
				conType = ConnectionType.DLNA;
			}
			//
			if (conType != null) {
				int code = conType.code;
				ErrorReporter2 parser = conType.parser;
				HashMap cache = EncryptionChecker.instances;
				// For a known type, a backend is built from the parser's key and the type code,
				// and its options text becomes the dialog's starting url.
				url = EncryptionChecker.createBackend(IoUtils.getKey(parser), code, true, "", true, null, false,
						false, 300L, null, false, null, "", 60, false, null, false).optionsText("");
			}
			//
			hub.showStorageDialog(null, conType, null, url);
		}
			break;

		case 3: {
			BrowseDrawerController hub = (BrowseDrawerController) target;
			FileEntry7 item = (FileEntry7) items;
			BrowseActivity activity = hub.activity;
			// Position 1 maps to type 5, position 2 to 6, and every other position to 4; a
			// non-null result from setAsRingtone counts as success and refreshes the current grid.
			int type = position == 1 ? 5 : position == 2 ? 6 : 4;
			if (AppUtils.setAsRingtone(activity, item.getFullPath(), type) != null) {
				ToastUtils.show(activity, R.string.done, 0, false);
				hub.refreshGrid(activity.getCurrentGrid(), false);
			} else {
				ToastUtils.show(activity, R.string.failed, 0, false);
			}
			break;
		}

		case 4: {
			((BrowseDrawerController) target).onDrawerAction((ListEntry) items, position);
			break;
		}

		case 5: {
			String path = (String) target;
			BrowseActivity activity = (BrowseActivity) items;
			if (position == 0) {
				if (activity.drawer != null) {
					try {
						String str = "";
						// A query part starting at "/?" is split off before resolving and put back
						// after: "x/a/?q=1" resolves "x/a" and then appends "/?q=1". A "/?" at
						// index 0 is not split.
						int oi = path.indexOf("/?");
						if (oi > 0) {
							str = path.substring(oi);
							path = path.substring(0, oi);
						}
						activity.drawer.openPathOrNew(FileProvider.resolvePath(FileUrlCheck.getContentPath(path)) + str);
					} catch (Throwable th) {
						AppLogger.errorFormat("HUB", "START", StringUtils2.errorText(th));
						ToastUtils.showMessage(R.string.failed);
					}
				}
			} else if (position == 1) {
				if (activity.drawer != null) {
					// Position 1 scans the path on a new background thread; positions other than 0
					// and 1 do nothing.
					new InterruptibleThread(new DuplicateScanTask(activity.drawer, path, (byte) 1)).start();
				}
			}
		}
		break;

		case 6: {
			final ListEntry entry = ((ArrayList<ListEntry>) items).get(position);
			new InterruptibleThread(new UiTask2(this, entry, (byte) 20)).start();
		}
			break;

		case 7: {
			((OptionDialog) items).dismiss();
			((ErrorReporter2) target).setResult(position);
			break;
		}

		default: {
			// Reached for every mode not handled above; the clicked position becomes the editor's
			// maxHistory before settings are saved, and zero refocuses the editor after 100 ms
			// instead of scheduling a save.
			MiEditor editor = (MiEditor) items;
			editor.maxHistory = position;
			TextEditorActivity activity = (TextEditorActivity) target;
			int editorMode = TextEditorActivity.ZERO;
			activity.saveSettings(editor, null);
			if (editor.maxHistory != 0) {
				activity.scheduleSave(editor);
			} else {
				editor.postDelayed(new FocusRequest(editor, (byte) 1), 100L);
			}
		}
		}
	}

	public ItemClickListener(Object obj1, Object obj2, boolean reversed, byte mode) {
		this.mode = mode;
		// Takes its two objects in the opposite order from the other constructor: the first
		// becomes items and the second target.
		this.items = obj1;
		this.target = obj2;
	}

}
