/*
 * Builds and drives the settings page for one of five file servers (FTP, HTTP, SFTP, SMB, DLNA),
 * and holds the static helpers those servers use for their preferences, accounts, ports and
 * foreground notification. handleIntent picks the server type from a tile component or requires a
 * widget id, then loads every setting through loadPref and fills the views. Each setting lives in
 * the shared "ServersConfig" preferences under a per-type key prefix, so savePref and loadPref
 * must get the same type for a value to round-trip. Accounts are kept as '|'-joined encrypted
 * records: saveAccounts writes them and loadAccounts reads them back. Registered listeners in the
 * static listeners array are told about server start through showServerNotification and
 * notifyListeners.
 */
package com.fenbemex.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbemex.services.DLNAServerService;
import com.fenbemex.services.FTPServerService;
import com.fenbemex.services.HTTPServerService;
import com.fenbemex.services.SFTPServerService;
import com.fenbemex.services.SMBServerService;
import com.fenbemex.services.TileServiceFTP;
import com.fenbemex.services.TileServiceHTTP;
import com.fenbemex.services.TileServiceSFTP;
import com.fenbemex.services.TileServiceSMB;
import com.fenbemex.widgets.MiButton;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import libs.MessageDialog;
import libs.AbstractPacket;
import libs.DispatchingClickListener;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.TextChangeWatcher;
import libs.NotificationHelper;
import libs.ButtonClickListener;
import libs.ConfigServerItemClickListener;
import libs.ServerConfigTask;
import libs.ConfigServerClickListener;
import libs.LocaleHelper;
import libs.BrowseClickListener;
import libs.SaveDialogListener;
import libs.DismissListener;
import libs.ActivityHost;
import libs.ServerFieldWatcher;
import libs.IoUtils;
import libs.BitmapHolder;
import libs.SettingsFlags;
import libs.FileEntry3;
import libs.QrEncoder;
import libs.AddressParser;
import libs.CharFilter;
import libs.ErrorUtils;
import libs.BaseDialog;
import libs.RenameKeys;
import libs.SettingsStore;
import libs.ListEntry;
import libs.DisplayUtils;
import libs.StringUtils;
import libs.UiCompat;
import libs.ViewUtils;
import libs.DeviceInfo;
import libs.ServerWidgetHelper;
import libs.StorageUtils;
import libs.NotificationAction;
import libs.HttpServerWidget;
import libs.AppUtils3;
import libs.ActionRunnable6;
import libs.AccessibilityUtils;
import libs.VolumeRegistry;
import libs.StringUtils2;
import libs.AppLogger;
import libs.ResourceIds;
import libs.VarargsPredicate;
import libs.InterruptibleThread;
import libs.SftpServerWidget;
import libs.ImageUtils;
import libs.AppUtils4;
import libs.CheckedChangeHandler;
import libs.ThemeUtils;

public class ConfigServerActivity extends ActivityHost {
	/**
	 * Combo label for the first IP entry; the constructor fills it from the ip string, " (", the
	 * auto string and ")".
	 */
	public final String automaticLabel;
	// Server types: 0 FTP, 1 HTTP, 2 SFTP, 3 SMB, 4 DLNA
	public int serverType;
	/**
	 * Combo of the current server's accounts, filled by populateAccounts from accountList.
	 */
	public MiCombo accounts;
	public MiCombo authCombo;
	public MiCombo ipCombo;
	public MiCombo sslModeCombo;
	public MiEditText indexPageEdit;
	public MiEditText portEdit;
	public MiEditText timeoutEdit;
	public MiEditText pasvPortEdit;
	public MiEditText pasvIpEdit;
	public CheckBox startOnBoot;
	public CheckBox tls;
	public CheckBox tls13;
	public CheckBox qrCode;
	public String defaultPort;
	public String customKey;
	public boolean dirty;
	/**
	 * Working copy of the accounts for serverType; saveAccounts persists this list, so in-memory
	 * edits are lost unless it is called.
	 */
	public ArrayList<FileEntry3> accountList;
	/**
	 * True unless the "qrcode" preference is exactly "false" (case ignored), so a missing value
	 * counts as enabled.
	 */
	public boolean qrCodeEnabled;
	/**
	 * Shared by every instance and by the static notification helpers; every access in this class
	 * locks on the array itself.
	 */
	public static final SparseArray listeners = new SparseArray<>();
	/**
	 * Static so it is visible outside an instance; showAccountDialog resets it to false each time
	 * a dialog opens.
	 */
	public static boolean editing;
	public ImageView qrImage;

	/**
	 * Builds automaticLabel in one shared StringBuilder: the first append adds the ip string and "
	 * (", the second adds the auto string and ")".
	 */
	public ConfigServerActivity() {
		StringBuilder builder = new StringBuilder();
		StringUtils.appendResource(R.string.ip, " (", builder);
		automaticLabel = StringUtils.appendResource(R.string.auto, ")", builder).toString();
	}

	/**
	 * Empties the listener registry under the same lock the notification path uses, so clearing
	 * cannot interleave with a notify pass.
	 */
	public static void clearListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * Returns a QR bitmap for str, using a PNG cache file in the app cache dir so repeated calls
	 * for the same text skip encoding; returns null when encoding gives nothing or anything
	 * throws.
	 */
	public static Bitmap createQrBitmap(String str) {
		try {
			// The text goes through toSafeFileName so it can be used as part of a file name; two
			// texts that map to the same safe name would share one cache file.
			File qrCode = new File(StorageUtils.getCacheDir(), "qr-code-" + StringUtils2.toSafeFileName(str));
			BitmapHolder cached = null;
			// A cache file that exists but fails to decode leaves cached null, so the code falls
			// through and re-encodes, overwriting the file.
			if (qrCode.exists()) {
				cached = ImageUtils.decodeFile(new SettingsFlags(), qrCode, ImageUtils.defaultFilter, 0);
			}
			if (cached != null) {
				return cached.bitmap;
			}
			// Encodes at the DisplayUtils.size2 dimension; a null result is returned at once and
			// nothing is written to the cache.
			Bitmap bmp = QrEncoder.encode(DisplayUtils.size2, str);
			if (bmp == null) {
				return bmp;
			}
			FileOutputStream out = null;
			try {
				// Writes lossless PNG (quality 100 is ignored for PNG); the stream is closed in
				// finally even if compress fails, and any failure reaches the outer catch and
				// yields null.
				out = new FileOutputStream(qrCode);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				IoUtils.closeQuietly(out);
			}
			return bmp;
		} catch (Throwable th) {
			AppLogger.errorTagged("ServersConfig", StringUtils2.stackTrace(th));
		}
		return null;
	}

	/**
	 * Builds the server's ongoing notification, starts it in the foreground and then tells every
	 * registered listener that the server of serverType is up at ip. Any exception is logged and
	 * swallowed, so a caller never sees a failure.
	 */
	public static void showServerNotification(Service ctx, String ip, Intent activityIntent, int titleResId, int serverType, boolean showQrCode) {
		try {
			// One PendingIntent opens the settings activity; it becomes the tap target only on
			// devices without notification actions, and otherwise it is wrapped in the "settings"
			// action.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, activityIntent, ViewUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

			// Sub text is the account label, which is non-empty only when exactly one account
			// exists; an empty label is passed as null.
			String subText = buildAccountLabel(serverType);
			Object n = NotificationHelper.createNotification(ctx, IconRes.notification_server, ip, LocaleHelper.getString(titleResId), StringUtils2.isEmpty(subText) ? null : subText, null, false, true, false, DeviceInfo.hasNotificationActions() ? null : contentIntent, 0,
					true, false, "CH_SERVER");

			// The action branch adds a stop button and a settings button, and casts the object
			// returned by createNotification to Notification.Builder for the extra setters.
			if (DeviceInfo.hasNotificationActions()) {
				NotificationAction settingsAction = new NotificationAction(IconRes.ntf_settings, LocaleHelper.getString(R.string.settings), contentIntent);

				// Resolves the server's display name; an unknown type gives 0 and an empty title,
				// so the stop label would read "stop" with an empty name.
				int typeIndex = serverType == 4 ? R.string.dlna_server
						: serverType == 0 ? R.string.ftp_server : serverType == 2 ? R.string.sftp_server : serverType == 3 ? R.string.smb_server : serverType == 1 ? R.string.http_server : 0;
				String title = typeIndex != 0 ? LocaleHelper.getString(typeIndex) : "";
				int icon = IconRes.ntf_stop;
				// Formats stop_x with the server name, for example "Stop FTP server" when the
				// resource reads that way.
				title = LocaleHelper.getStringFor(R.string.stop_x, LocaleHelper.currentLocale, new Object[] { title });
				Context context2 = AppUtils4.appContext;
				Context context3 = AppUtils4.appContext;
				Class<?> serviceClass = null;
				if (serverType == 4) {
					serviceClass = DLNAServerService.class;
				} else if (serverType == 0) {
					serviceClass = FTPServerService.class;
				} else if (serverType == 2) {
					serviceClass = SFTPServerService.class;
				} else if (serverType == 3) {
					serviceClass = SMBServerService.class;
				} else if (serverType == 1) {
					serviceClass = HTTPServerService.class;
				}
				// The stop action starts the server's own service class, limited to this package;
				// the appWidgetId extra carries the same per-type id that later becomes the
				// notification id.
				Intent intent = new Intent(context3, serviceClass);
				intent.setPackage(AppUtils4.packageName());
				intent.putExtra("appWidgetId", serverType == 4 ? 132467
						: serverType == 0 ? 132465 : serverType == 2 ? 132469 : serverType == 3 ? 132472 : serverType == 1 ? 132466 : 132468);
				// FLAG_UPDATE_CURRENT is passed through pendingIntentFlags so an existing
				// PendingIntent for the service gets the new extras.
				NotificationAction stopAction = new NotificationAction(icon, title, PendingIntent.getService(context2, 0, intent, ViewUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

				NotificationHelper.addActions(n, stopAction, settingsAction);
				String text = LocaleHelper.getString(titleResId);
				if (DeviceInfo.hasNotificationActions()) {
					NotificationHelper.setSubText((Notification.Builder) n, text);
				}
				if (DeviceInfo.hasNotificationActions()) {
					UiCompat.setContentText((Notification.Builder) n, ip);
				}
				// The QR code of the ip text becomes the large icon only when requested, generated
				// and supported by the device.
				if (showQrCode) {
					Bitmap qrBitmap = createQrBitmap(ip);
					if (qrBitmap != null && DeviceInfo.supportsLargeIcon()) {
						UiCompat.setLargeIcon((Notification.Builder) n, qrBitmap);
					}
				}
			}
			// Same type-to-id mapping as the appWidgetId extra above, so each server type keeps
			// one notification slot and replaces its own notification.
			int notificationId = serverType == 4 ? 132467
					: serverType == 0 ? 132465 : serverType == 2 ? 132469 : serverType == 3 ? 132472 : serverType == 1 ? 132466 : 132468;
			// The foreground mode argument is 1 on devices that use a foreground service and 0
			// otherwise.
			int foreground = DeviceInfo.useForegroundService() ? 1 : 0;
			NotificationHelper.startForeground(ctx, notificationId, n, foreground);
			// Listeners get (TRUE, type, ip); notifyListeners sends the same shape with an empty
			// ip.
			synchronized (listeners) {
				// The try wraps the whole loop, so an exception from one listener is logged and
				// ends the pass for the listeners after it.
				try {
					for (int i = 0; i < listeners.size(); i++) {
						VarargsPredicate listener = (VarargsPredicate) listeners.valueAt(i);
						listener.test(Boolean.TRUE, Integer.valueOf(serverType), ip);
					}
				} catch (Throwable th) {
					AppLogger.errorFormat("ServersConfig", "LISTENER", StringUtils2.stackTrace(th));
				}
			}
			// Logs the type name in upper case, for example "Type:FTP IP:..." for type 0.
			AppLogger.debugTagged("ServersConfig", "Type:" + getServerTypeName(serverType).toUpperCase(Locale.ENGLISH) + " IP:" + ip);
		} catch (Throwable th) {
			AppLogger.errorTagged("ServersConfig", StringUtils2.stackTrace(th));
		}
	}

	/**
	 * Gives "username: <name> | <displayName>" for a single account, only "<displayName>" for
	 * DLNA, and "" when there are zero or several accounts.
	 */
	public static String buildAccountLabel(int type) {
		ArrayList accounts = loadAccounts(type);
		// loadAccounts never returns an empty list, so with no saved data this sees the default
		// "Admin" entry.
		if (accounts.size() == 1) {
			String prefix = "";
			if (type != 4) {
				prefix = LocaleHelper.getString(R.string.username) + ": ";
				prefix += ((FileEntry3) accounts.get(0)).name + " | ";
			}
			return prefix + ((FileEntry3) accounts.get(0)).displayName;
		}
		return "";
	}

	/**
	 * Stores value under a type-prefixed key, for example savePref("port", 0, "2121") writes
	 * "ftpserver_port"; any type outside 0 to 4 uses the "btserver_" prefix.
	 */
	public static void savePref(String key, int type, String value) {
		SharedPreferences.Editor ed = SettingsStore.openPreferences("ServersConfig").edit();
		ed.putString((type == 4 ? "dlnaserver_"
				: type == 0 ? "ftpserver_"
				: type == 2 ? "sftpserver_" : type == 3 ? "smbserver_" : type == 1 ? "httpserver_" : "btserver_") + key, value);
		// commit writes synchronously, so the value is on disk before the method returns.
		ed.commit();
	}

	/**
	 * Mirror of savePref's key scheme; a missing key comes back as "" rather than null, so callers
	 * test with isEmpty.
	 */
	public static String loadPref(int type, String key) {
		String value = SettingsStore.openPreferences("ServersConfig").getString((type == 4 ? "dlnaserver_"
				: type == 0 ? "ftpserver_"
				: type == 2 ? "sftpserver_" : type == 3 ? "smbserver_" : type == 1 ? "httpserver_" : "btserver_") + key, null);
		return value != null ? value : "";
	}

	/**
	 * Lower-case type name used in log lines; an unknown type gives "XXX".
	 */
	public static String getServerTypeName(int type) {
		if (type == 4) {
			return "dlna";
		}
		if (type == 0) {
			return "ftp";
		}
		if (type == 2) {
			return "sftp";
		}
		if (type == 3) {
			return "smb";
		}
		if (type == 1) {
			return "http";
		}
		return "XXX";
	}

	/**
	 * Decrypts a saved state and splits it on newlines; returns null for empty input or when the
	 * result is not exactly three lines.
	 */
	public static String[] parseSavedState(String savedState) {
		if (StringUtils2.isEmpty(savedState)) {
			return null;
		}
		String[] result = StringUtils2.splitCached(AppUtils3.decryptWithDefault(savedState, true), 0, "\n");
		if (result.length != 3) {
			return null;
		}
		return result;
	}

	/**
	 * Tells every listener that the server of type changed, with an empty ip, under the shared
	 * listener lock.
	 */
	public static void notifyListeners(int type) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				VarargsPredicate listener = (VarargsPredicate) listeners.valueAt(i);
				listener.test(Boolean.TRUE, Integer.valueOf(type), "");
			}
		}
	}

	/**
	 * Rebuilds the account list from the '|'-joined record string that saveAccounts writes,
	 * skipping records whose decrypted field count does not match a known layout.
	 */
	public static ArrayList loadAccounts(int type) {
		ArrayList result = new ArrayList<FileEntry3>();
		String savedAccounts = loadPref(type, "accounts");
		// An empty saved string yields no records, which leads to the default account below.
		ArrayList<String> accountList = StringUtils2.splitToList('|', 0, 0, savedAccounts);
		Iterator it = accountList.iterator();
		while (it.hasNext()) {
			String accountData = (String) it.next();
			// Each record is decrypted and split on "\n" into the fields saveAccounts joined; a
			// record with fewer than five fields is ignored.
			String[] accountFields = StringUtils2.splitCached(AppUtils3.decryptWithDefault(accountData, true), 0, "\n");
			// Older five-field records have no working-dir field, so the external storage path
			// fills that argument and the last field is empty.
			if (accountFields.length == 5) {
				FileEntry3 item = new FileEntry3(accountFields[0], accountFields[1], Boolean.parseBoolean(accountFields[2]), VolumeRegistry.getExternalPath(), Boolean.parseBoolean(accountFields[3]), Boolean.parseBoolean(accountFields[4]), "");
				if (!result.contains(item)) {
					result.add(item);
				}
			} else if (accountFields.length == 6) {
				FileEntry3 item = new FileEntry3(accountFields[0], accountFields[1], Boolean.parseBoolean(accountFields[2]), accountFields[5], Boolean.parseBoolean(accountFields[3]), Boolean.parseBoolean(accountFields[4]), "");
				if (!result.contains(item)) {
					result.add(item);
				}
			} else if (accountFields.length >= 7) {
				FileEntry3 item = new FileEntry3(accountFields[0], accountFields[1], Boolean.parseBoolean(accountFields[2]), accountFields[5], Boolean.parseBoolean(accountFields[3]), Boolean.parseBoolean(accountFields[4]), accountFields[6]);
				if (!result.contains(item)) {
					result.add(item);
				}
			}
		}
		// Guarantees at least one account: a default "Admin" entry with empty second field, false
		// flags and the external storage path.
		if (result.size() == 0) {
			result.add(new FileEntry3("Admin", "", false, VolumeRegistry.getExternalPath(), false, false, ""));
		}
		return result;
	}

	/**
	 * Returns the saved port or the type's default (2121 FTP, 8181 HTTP, 2222 SFTP, the SMB
	 * default, 9191 DLNA); -1 is passed as the fallback for parseIntOr.
	 */
	public static int getPort(int type) {
		String value = loadPref(type, "port");
		if (StringUtils2.isEmpty(value)) {
			if (type == 0) {
				value = "2121";
			} else if (type == 1) {
				value = "8181";
			} else if (type == 2) {
				value = "2222";
			} else if (type == 3) {
				value = RenameKeys.smbPort;
			} else if (type == 4) {
				value = "9191";
			}
		}
		return AppUtils4.parseIntOr(-1, value);
	}

	/**
	 * Fills the accounts combo from accountList and selects the first entry, which always exists
	 * because loadAccounts never returns an empty list.
	 */
	public final void populateAccounts() {
		Drawable icon = ThemeUtils.getDrawable(IconRes.icon_edit, false, false);
		ArrayList<ListEntry> items = new ArrayList<>();
		for (FileEntry3 entry : accountList) {
			// Packs each account into the seven-slot array in the same position order
			// showAccountDialog unpacks from its values argument.
			Object[] values = { entry.name, entry.path, entry.hidden, entry.displayName, entry.virtual, entry.readOnly, entry.mimeType };
			items.add(new ListEntry(0, icon, entry.name, values));
		}
		accounts.setItemList(items, new ConfigServerItemClickListener(this, (byte) 0));
		accounts.setSelection(0);
	}

	/**
	 * Opens the add dialog when values is null and the edit dialog otherwise, with values holding
	 * name, password, force-dir flag, working dir, read-only, show-hidden and optionally a public
	 * key.
	 */
	public final void showAccountDialog(Object[] values) {
		editing = false;
		// A null values array means a new account: working dir defaults to external storage,
		// force-dir starts on and the other flags start off.
		boolean isEdit = values != null;
		String name;
		String password;
		String workingDir;
		String publicKey;
		boolean readOnly;
		boolean showHidden;
		boolean forceDir;
		if (values != null) {
			name = (String) values[0];
			password = (String) values[1];
			forceDir = (Boolean) values[2];
			workingDir = (String) values[3];
			readOnly = (Boolean) values[4];
			showHidden = (Boolean) values[5];
			// A six-slot array gives an empty public key.
			publicKey = values.length >= 7 ? (String) values[6] : "";
		} else {
			workingDir = VolumeRegistry.getExternalPath();
			publicKey = "";
			password = null;
			name = null;
			readOnly = false;
			showHidden = false;
			forceDir = true;
		}
		MessageDialog dialog = new MessageDialog(this, LocaleHelper.getString(isEdit ? R.string.edit : R.string.add), null, 0);
		dialog.autoDismiss = false;
		int username = R.string.username;
		String usernameHint = LocaleHelper.getString(username);
		// User names are capped at 30 characters and passwords at 70; the name filter also rejects
		// the characters in blocked.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);
		// Characters not allowed in a user name: < > : " / | ? \ LF CR TAB ; ! @
		LinkedHashSet<Integer> blocked = new LinkedHashSet<>();
		blocked.add(60);
		blocked.add(62);
		blocked.add(58);
		blocked.add(34);
		blocked.add(47);
		blocked.add(124);
		blocked.add(63);
		blocked.add(92);
		blocked.add(10);
		blocked.add(13);
		blocked.add(9);
		blocked.add(59);
		blocked.add(33);
		blocked.add(64);
		int mode = BaseDialog.DEFAULT_VALUE;
		MiEditText nameEdit = dialog.addInput(username, usernameHint, true, 8193, name, new InputFilter[] { lengthFilter, new CharFilter(blocked, false) }, null, -1,
				-1, true, -1, null, true, false);
		int passwordId = R.string.password;
		MiEditText passwordEdit = dialog.addInput(passwordId, LocaleHelper.getString(passwordId), true, 129, password,
				new InputFilter[] { new InputFilter.LengthFilter(70) }, null, -1, -1, false, -1, null, false, false);
		// The password box gets its own watcher, separate from the page-wide textWatcher.
		passwordEdit.addTextChangedListener(new ServerFieldWatcher());
		MiEditText publicKeyEdit;
		// Only SFTP gets a public key row, with a ▼ button that opens a browser to fill the field.
		if (serverType == 2) {
			dialog.startRow();
			int publicKeyId = R.string.public_key;
			publicKeyEdit = dialog.addInput(publicKeyId, LocaleHelper.getString(publicKeyId), true, 131073, publicKey, null, null, -1, -1, false, -1, null, true,
					false);
		} else {
			publicKeyEdit = null;
		}
		if (publicKeyEdit != null) {
			AccessibilityUtils.setRightMargin(publicKeyEdit, 0);
			dialog.createTextView(369, "\u25bc", 1001, new BrowseClickListener(this, publicKeyEdit, publicKey, (byte) 0), null, null, 0, 0, 0, 16, -2);
			// currentRow is cleared after the browse button so the next input is not placed in the
			// row started by startRow.
			dialog.currentRow = null;
		}
		dialog.startRow();
		int workingDirId = R.string.working_dir;
		MiEditText workingDirEdit = dialog.addInput(workingDirId, LocaleHelper.getString(workingDirId), true, -1, workingDir, null, null, -1, -1, false, -1, null,
				true, false);
		((LinearLayout.LayoutParams) workingDirEdit.getLayoutParams()).bottomMargin = 0;
		// Working dir gets the same layout: zero right margin plus a ▼ browse button in the same
		// row.
		AccessibilityUtils.setRightMargin(workingDirEdit, 0);
		dialog.createTextView(368, "\u25bc", 1001, new BrowseClickListener(this, workingDirEdit, workingDir, (byte) 1), null, null, 0, 0, 0, 16, -2);
		dialog.currentRow = null;
		CheckBox forceDirBox = dialog.addCheckBoxResWithListener(R.string.force_this_dir, forceDir, null);
		// The force-dir label is shrunk to about 83% of its size (divided by 1.2).
		forceDirBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, forceDirBox.getTextSize() / 1.2F);
		((LinearLayout.LayoutParams) forceDirBox.getLayoutParams()).bottomMargin = DisplayUtils.size10;
		CheckBox readOnlyBox = dialog.addCheckBoxResWithListener(R.string.read_only, readOnly, null);
		CheckBox showHiddenBox = dialog.addCheckBoxResWithListener(R.string.show_hidden_globally, showHidden, null);
		// DLNA accounts only keep the directory and hidden-file options, so name, password and
		// read-only are hidden.
		if (serverType == 4) {
			nameEdit.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
			readOnlyBox.setVisibility(View.GONE);
		}
		// Save is handled by SaveDialogListener, which gets the views, the edit flag and the
		// original name and force-dir flag.
		dialog.positiveListener = new SaveDialogListener(this, nameEdit, passwordEdit, forceDirBox, workingDirEdit, readOnlyBox, showHiddenBox, publicKeyEdit, isEdit, name, forceDir, dialog);
		// Delete is offered only when editing and more than one account exists, so the last
		// account can never be removed from here.
		boolean canDelete = isEdit && accountList.size() > 1;
		if (canDelete) {
			dialog.negativeListener = new DispatchingClickListener(this, name, forceDir, (byte) 0);
		}
		dialog.setOnDismissListener(new DismissListener((byte) 2));
		dialog.cancelListener = new ButtonClickListener(dialog, (byte) 0);
		dialog.setOkVisible(true);
		dialog.setPositiveButton(R.string.save);
		if (canDelete) {
			dialog.setCancelVisible(true);
			dialog.setNegativeButton(R.string.delete);
		}
		dialog.show();
	}

	/**
	 * Debounces refreshes: a pending run is removed and a new one is posted 800 ms later, so calls
	 * within that window collapse into a single run.
	 */
	public final void scheduleRefresh() {
		AppUtils4.mainHandler().removeCallbacks(refreshRunnable);
		AppUtils4.mainHandler().postDelayed(refreshRunnable, 800L);
	}

	/**
	 * Serializes accountList as encrypted seven-line records, each followed by '|', the layout
	 * loadAccounts reads back through its seven-field branch.
	 */
	public final void saveAccounts() {
		StringBuilder sb = new StringBuilder();
		for (FileEntry3 item : accountList) {
			// The field order here sets the record indexes loadAccounts reads: the value at index
			// 5 becomes its fourth constructor argument and index 6 its last.
			String line = item.name + "\n" + item.path + "\n";
			line += item.hidden + "\n" + item.virtual + "\n";
			line += item.readOnly + "\n" + item.displayName + "\n";
			line += item.mimeType;
			sb.append(AppUtils3.encryptWithDefault(line));
			sb.append("|");
		}
		savePref("accounts", serverType, sb.toString());
	}

	/**
	 * Sets the button to "stop X" when running or "start X" when stopped, with X the server's
	 * name, and always re-enables it.
	 */
	public final void updateStopButton(MiButton stopButton, boolean running) {
		int labelId = running ? R.string.stop_x : R.string.start_x;
		int typeIndex = serverType == 4 ? R.string.dlna_server
				: serverType == 0 ? R.string.ftp_server : serverType == 2 ? R.string.sftp_server : serverType == 3 ? R.string.smb_server : serverType == 1 ? R.string.http_server : 0;
		String label = LocaleHelper.getStringFor(labelId, LocaleHelper.currentLocale, new Object[] { LocaleHelper.getString(typeIndex) });
		stopButton.setText(label);
		stopButton.setEnabled(true);
	}

	/**
	 * Field initializers pass this to the shared handlers; each is bound to this instance when it
	 * is constructed.
	 */
	public final CheckedChangeHandler checkListener = new CheckedChangeHandler(this, (byte) 0);
	public final ActionRunnable6 refreshRunnable = new ActionRunnable6(this, (byte) 4);

	@Override
	public final void onIntentReceived(Intent intent, String action) {
	}
	public final TextChangeWatcher textWatcher = new TextChangeWatcher(this, (byte) 2);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Both creation and every new intent go through handleIntent, which re-inflates the whole
		// page and reloads all preferences.
		handleIntent(intent);
	}

	@Override
	public void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * Decides which server this page configures, then builds and fills the page for serverType.
	 * serverType is only assigned in the tile branch, so other paths keep its current value (0,
	 * FTP, on a new instance).
	 */
	public final void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			ComponentName component = null;
			Set<String> keys = bundle.keySet();
			// Takes the first ComponentName found among the extras; its presence marks a launch
			// from a quick settings tile.
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				Object obj = bundle.get(it.next());
				if (obj instanceof ComponentName) {
					component = (ComponentName) obj;
					break;
				}
			}
			if (component == null) {
				// Without a tile component, a widget id is required
				if (bundle.getInt("appWidgetId", 0) <= 0) {
					// Finishes before any layout is set when there is no tile and no positive
					// appWidgetId.
					finishSafely();
					return;
				}
			} else if (DeviceInfo.supportsQuickTiles()) {
				String className = component.getClassName();
				// Each known tile class sets the type and title and writes that type's id into the
				// intent as appWidgetId, the same ids the notification code uses.
				if (AbstractPacket.class.getName().equalsIgnoreCase(className)) {
					serverType = 4;
					setTitle(LocaleHelper.getString(R.string.dlna_server));
					intent.putExtra("appWidgetId", 132467);
				} else if (TileServiceFTP.class.getName().equalsIgnoreCase(className)) {
					serverType = 0;
					setTitle(LocaleHelper.getString(R.string.ftp_server));
					intent.putExtra("appWidgetId", 132465);
				} else if (TileServiceHTTP.class.getName().equalsIgnoreCase(className)) {
					serverType = 1;
					setTitle(LocaleHelper.getString(R.string.http_server));
					intent.putExtra("appWidgetId", 132466);
				} else if (TileServiceSFTP.class.getName().equalsIgnoreCase(className)) {
					serverType = 2;
					// The SFTP title drops a "/SSH" suffix if the resource has one.
					setTitle(LocaleHelper.getString(R.string.sftp_server).replace("/SSH", ""));
					intent.putExtra("appWidgetId", 132469);
				} else if (TileServiceSMB.class.getName().equalsIgnoreCase(className)) {
					serverType = 3;
					setTitle(LocaleHelper.getString(R.string.smb_server));
					intent.putExtra("appWidgetId", 132472);
				} else {
					finishSafely();
					return;
				}
			}
		}
		// The result stays RESULT_CANCELED unless code elsewhere sets another one.
		setResult(Activity.RESULT_CANCELED);
		setContentView(ResourceIds.page_config_server);
		((MiScrollView) findViewById(R.id.main_page)).setDrawShadow(true);
		initToolbar(false, clickListener, R.string.exit);
		applyWindowFlags();
		String textColorName = "TEXT_GRID_PRIMARY";
		int textColor = ThemeUtils.getColor(textColorName, "#000000");
		int textHighlColor = ThemeUtils.getColor("TEXT_EDIT_BOX_HINT", "#000000");
		int textDlgColor = ThemeUtils.getColor("TEXT_LINK", "#000000");
		int textSize = DisplayUtils.mediumTextSize;
		boolean isDlna = serverType == 4;
		boolean isHttp = serverType == 1;
		boolean isFtp = serverType == 0;
		boolean isSftp = serverType == 2;
		boolean isSmb = serverType == 3;
		// All later preference reads use serverType, so it must be final by this point.
		accountList = loadAccounts(serverType);
		customKey = loadPref(serverType, "custom_key");
		String auth = loadPref(serverType, "auth");
		String sslMode = loadPref(serverType, "ssl_mode");
		// An empty SSL mode becomes "1", which selects Explicit in the combo below.
		if (StringUtils2.isEmpty(sslMode)) {
			sslMode = "1";
		}
		if (serverType == 0) {
			defaultPort = "2121";
		} else if (serverType == 1) {
			defaultPort = "8181";
		} else if (serverType == 2) {
			defaultPort = "2222";
		} else if (serverType == 3) {
			defaultPort = RenameKeys.smbPort;
		} else if (serverType == 4) {
			defaultPort = "9191";
		}
		String port = loadPref(serverType, "port");
		if (StringUtils2.isEmpty(port)) {
			port = defaultPort;
		}
		String timeOut = loadPref(serverType, "timeout");
		// A timeout that is empty or contains anything but digits falls back to 300.
		if (StringUtils2.isEmpty(timeOut) || !TextUtils.isDigitsOnly(timeOut)) {
			timeOut = "300";
		}
		String pasvPort = loadPref(serverType, "pasv_port");
		// Only FTP gets the default passive port of 30000; other types keep an empty value.
		if (StringUtils2.isEmpty(pasvPort) && isFtp) {
			pasvPort = "30000";
		}
		String pasvIp = loadPref(serverType, "pasv_ip");
		String savedIp = loadPref(serverType, "ip");
		String savedIpName = loadPref(serverType, "ip_name");
		ArrayList<ListEntry> ips = new ArrayList<>();
		// Slot 0 is the automatic entry with an empty value, so each real address sits at its loop
		// counter plus one.
		ips.add(new ListEntry(0, null, automaticLabel, ""));
		HashMap<String, String> hashMap = AddressParser.getLocalAddresses();
		int ipSelection = 0;
		int n = 0;
		// Matches the saved address first, otherwise the saved interface name (case ignored).
		// Example: with two addresses and the second's name equal to the saved name, ipSelection
		// becomes 2, past the automatic slot.
		for (String value : hashMap.keySet()) {
			int index = n + 1;
			ips.add(new ListEntry(n, null, value, hashMap.get(value)));
			if (value.equals(savedIp)) {
				ipSelection = index;
			} else {
				String ipName = hashMap.get(value);
				if (!StringUtils2.isEmpty(ipName) && ipName.equalsIgnoreCase(savedIpName)) {
					ipSelection = index;
				}
			}
			n = index;
		}
		// When nothing matches, the saved ip and ip_name are cleared so the stored choice agrees
		// with the automatic entry shown.
		if (ipSelection <= 0) {
			savePref("ip", serverType, "");
			savePref("ip_name", serverType, "");
		}
		String allowTls = loadPref(serverType, "tls");
		// FTP reads a missing TLS value as false; for other types an empty value is also not
		// "true", so TLS starts off.
		if (isFtp && allowTls.isEmpty()) {
			allowTls = "false";
		}
		boolean allowTlsBool = allowTls.equals("true");
		indexPageEdit = (MiEditText) findViewById(R.id.index_page);
		if (isHttp) {
			String indexPage = loadPref(serverType, "index");
			indexPageEdit.setText(indexPage);
			indexPageEdit.setHint("index.html");
			indexPageEdit.setTextColor(textColor);
			indexPageEdit.setMinLines(2);
			indexPageEdit.addTextChangedListener(textWatcher);
		} else {
			indexPageEdit.setVisibility(View.GONE);
		}

		authCombo = (MiCombo) findViewById(R.id.auth);
		if (isHttp) {
			String[] itemArray = new String[] { LocaleHelper.getString(R.string.none).toUpperCase(Locale.ROOT), "BASIC", "DIGEST" };
			authCombo.setItemArray(itemArray, new ConfigServerItemClickListener(this, (byte) 1));
			// HTTP auth: "0" selects NONE, "1" BASIC, and any other value, including empty,
			// DIGEST.
			authCombo.setSelection("0".equals(auth) ? 0 : "1".equals(auth) ? 1 : 2);
			authCombo.setTextColor(textColor);
		} else {
			authCombo.setVisibility(View.GONE);
		}
		accounts = (MiCombo) findViewById(R.id.accounts);
		accounts.setTextColor(textColor);

		// Must follow the assignment of accounts, which populateAccounts fills.
		populateAccounts();

		TextView addAccount = (TextView) findViewById(R.id.add_account);
		addAccount.setTypeface(null, Typeface.BOLD);
		addAccount.setTextColor(textDlgColor);
		addAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		addAccount.setText(LocaleHelper.getString(R.string.add));
		addAccount.setOnClickListener(clickListener);
		// DLNA hides the add-account link, so its accounts can only be edited; SMB and DLNA also
		// hide the keystore and certificate links.
		if (isDlna) {
			addAccount.setVisibility(View.GONE);
		}
		TextView setCertainKey = (TextView) findViewById(R.id.custom_key);
		setCertainKey.setTypeface(null, Typeface.BOLD);
		setCertainKey.setTextColor(textDlgColor);
		setCertainKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setCertainKey.setText(LocaleHelper.getString(R.string.keystore));
		setCertainKey.setOnClickListener(clickListener);
		if (isSmb || isDlna) {
			setCertainKey.setVisibility(View.GONE);
		}
		TextView certificate = (TextView) findViewById(R.id.certificate);
		certificate.setTypeface(null, Typeface.BOLD);
		certificate.setTextColor(textDlgColor);
		certificate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		certificate.setText(LocaleHelper.getString(R.string.certificate));
		certificate.setOnClickListener(clickListener);
		if (isSmb || isDlna) {
			certificate.setVisibility(View.GONE);
		}
		portEdit = (MiEditText) findViewById(R.id.port);
		portEdit.setTextColor(textColor);
		portEdit.setHint(LocaleHelper.getString(R.string.port));
		portEdit.setText(port);
		portEdit.addTextChangedListener(textWatcher);
		timeoutEdit = (MiEditText) findViewById(R.id.timeout);
		timeoutEdit.setTextColor(textColor);
		timeoutEdit.setHint(LocaleHelper.getString(R.string.timeout));
		timeoutEdit.setText(timeOut);
		timeoutEdit.addTextChangedListener(textWatcher);
		pasvPortEdit = (MiEditText) findViewById(R.id.pasv_port);
		pasvPortEdit.setTextColor(textColor);
		pasvPortEdit.setHint(LocaleHelper.getString(R.string.pasv_port));
		pasvPortEdit.setText(pasvPort);
		pasvPortEdit.addTextChangedListener(textWatcher);
		pasvIpEdit = (MiEditText) findViewById(R.id.pasv_ip);
		pasvIpEdit.setTextColor(textColor);
		pasvIpEdit.setHint(LocaleHelper.getString(R.string.pasv_ip));
		pasvIpEdit.setText(pasvIp);
		pasvIpEdit.addTextChangedListener(textWatcher);
		// The passive port and IP fields apply only to FTP; their container is hidden otherwise.
		if (!isFtp) {
			findViewById(R.id.pasv_container).setVisibility(View.GONE);
		}

		// Start-on-boot is on only when the stored value is exactly "true".
		boolean startOnBootChecked = loadPref(serverType, "start_on_boot").equals("true");
		startOnBoot = (CheckBox) findViewById(R.id.start_on_boot);
		startOnBoot.setButtonDrawable(ThemeUtils.getCheckBackground());
		startOnBoot.setText(LocaleHelper.getString(R.string.start_on_boot));
		startOnBoot.setTextColor(textHighlColor);
		startOnBoot.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.mediumTextSize);
		startOnBoot.setChecked(startOnBootChecked);
		startOnBoot.setOnCheckedChangeListener(checkListener);
		ipCombo = (MiCombo) findViewById(R.id.ip);
		ipCombo.setTextColor(textColor);
		ipCombo.setItemList(ips, new ConfigServerItemClickListener(this, (byte) 2));
		// Selects the slot index found above, with 0 meaning automatic.
		ipCombo.setSelection(ipSelection);
		ipCombo.setTextColor(textColor);
		tls = (CheckBox) findViewById(R.id.tls);
		tls.setButtonDrawable(ThemeUtils.getCheckBackground());
		tls.setText("TLS/SSL");
		tls.setTextColor(textColor);
		tls.setChecked(allowTlsBool);
		tls.setOnCheckedChangeListener(checkListener);
		// TLS and TLS 1.3 options show only for FTP and HTTP.
		if (isSftp || isSmb || isDlna) {
			tls.setVisibility(View.GONE);
		}
		String allowTls13 = loadPref(serverType, "allowtls13");
		if (allowTls13.isEmpty()) {
			allowTls13 = "false";
		}
		boolean allowTls13Bool = allowTls13.equals("true");
		tls13 = (CheckBox) findViewById(R.id.tls13);
		tls13.setButtonDrawable(ThemeUtils.getCheckBackground());
		tls13.setText("TLS_1.3");
		tls13.setTextColor(textColor);
		tls13.setChecked(allowTls13Bool);
		tls13.setOnCheckedChangeListener(checkListener);
		if (isSftp || isSmb || isDlna) {
			tls13.setVisibility(View.GONE);
		}
		qrCodeEnabled = !"false".equalsIgnoreCase(loadPref(serverType, "qrcode"));
		qrCode = (CheckBox) findViewById(R.id.qr_code);
		qrCode.setButtonDrawable(ThemeUtils.getCheckBackground());
		qrCode.setText("QR-Code");
		qrCode.setTextColor(textColor);
		qrCode.setChecked(qrCodeEnabled);
		qrCode.setOnCheckedChangeListener(checkListener);
		TextView addShortcut = (TextView) findViewById(R.id.add_shortcut);
		addShortcut.setTypeface(null, Typeface.BOLD);
		addShortcut.setTextColor(textDlgColor);
		addShortcut.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		addShortcut.setText(LocaleHelper.getString(R.string.create_shortcut));
		addShortcut.setOnClickListener(clickListener);
		sslModeCombo = (MiCombo) findViewById(R.id.ssl_mode);
		if (isFtp) {
			String[] itemArray2 = new String[] { "Implicit", "Explicit" };
			sslModeCombo.setItemArray(itemArray2, new ConfigServerItemClickListener(this, (byte) 3));
			// Any stored value other than "0" selects Explicit.
			sslModeCombo.setSelection("0".equals(sslMode) ? 0 : 1);
			sslModeCombo.setTextColor(textColor);
		} else {
			sslModeCombo.setVisibility(View.GONE);
		}

		MiButton stopBtn = (MiButton) findViewById(R.id.stop_button);
		stopBtn.setOnClickListener(new ConfigServerClickListener(this, (byte) 1));
		stopBtn.requestFocus();
		// Running state is read from each server's widget helper; for an unknown type it stays
		// false and the button reads "start".
		boolean running = false;
		if (serverType == 4) {
			running = ServerWidgetHelper.isDlnaRunning();
		} else if (serverType == 0) {
			running = ServerWidgetHelper.isFtpRunning();
		} else if (serverType == 2) {
			running = SftpServerWidget.isReady();
		} else if (serverType == 3) {
			running = ServerWidgetHelper.isSmbRunning();
		} else if (serverType == 1) {
			running = HttpServerWidget.isRunning();
		}
		updateStopButton(stopBtn, running);
		qrImage = (ImageView) findViewById(R.id.img_qr);
		// The QR image is a square of 18 times size10, centred horizontally.
		int size = DisplayUtils.size10 * 18;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		qrImage.setLayoutParams(layoutParams);
		String url = null;
		// A QR is shown only when the server is running and QR codes are enabled; the image is
		// built on a background thread by ServerConfigTask.
		if (running && qrCodeEnabled) {
			url = getQrUrl();
		}
		if (StringUtils2.isEmpty(url)) {
			qrImage.setImageBitmap(null);
		} else {
			new InterruptibleThread(new ServerConfigTask(this, url, (byte) 0)).start();
		}
		TextView accountsLabel = (TextView) findViewById(R.id.accounts_text);
		accountsLabel.setTypeface(null, Typeface.BOLD);
		accountsLabel.setTextColor(textHighlColor);
		accountsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		accountsLabel.setText(LocaleHelper.getString(R.string.accounts));

	}

	/**
	 * Returns the text used for the QR code, read from the running server's helper field for
	 * serverType, or "" for an unknown type.
	 */
	public final String getQrUrl() {
		if (serverType == 4) {
			return ServerWidgetHelper.dlnaName;
		}
		if (serverType == 0) {
			return ServerWidgetHelper.ftpName;
		}
		if (serverType == 2) {
			return SftpServerWidget.cachedPath;
		}
		if (serverType == 3) {
			return ServerWidgetHelper.smbName;
		}
		if (serverType == 1) {
			return HttpServerWidget.httpName;
		}
		return "";
	}

	public final ConfigServerClickListener clickListener = new ConfigServerClickListener(this, (byte) 0);
}
