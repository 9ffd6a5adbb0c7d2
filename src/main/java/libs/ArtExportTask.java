package libs;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditor;
import com.fenbemex.widgets.MiImageView;

import com.fenbemex.services.SMBServerService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Background start of a server service's server, by kind: 4 FTP, 5 HTTP, 6 SFTP, 7 SMB. The
 * service has already loaded its settings and shown itself as running; a failed start stops the
 * service again. Kind 0 copies a SQLite database file (export); kind 3 ends a SQLite column
 * drop. Kind 12 is the text editor's search, started by TextEditorActivity.startSearch; kind 13
 * is its UI half. Kinds 20 and 21 load a new cover for the tag editor: from the looked-up tags'
 * cover URL, or from a picked image file. Kind 14 reads a text editor's file again in another
 * charset; kind 22 saves the tag editor's cover beside its media file.
 */
public final class ArtExportTask implements Runnable {
	public final Object first;
	public final Object second;
	public final TaskControl control;
	public final byte kind;
	/** Kinds 12 and 13: the button that started the search, enabled again at the end. */
	public View anchor;

	/** Kind 4: (the FTP service's ServerWidgetHelper, start intent, its ServiceInit). */
	public ArtExportTask(ServerWidgetHelper holder, Intent intent, ServiceInit control, byte kind) {
		this.first = holder;
		this.second = intent;
		this.control = control;
		this.kind = kind;
	}

	/** Kind 5: (the HTTP service's HttpServerWidget, start intent, its ServiceInit). */
	public ArtExportTask(HttpServerWidget holder, Intent intent, ServiceInit control, byte kind) {
		this.first = holder;
		this.second = intent;
		this.control = control;
		this.kind = kind;
	}

	/** Kind 6: (the SFTP service's SftpServerWidget, start intent, its TaggedHolder). */
	public ArtExportTask(SftpServerWidget holder, Intent intent, TaskControl control, byte kind) {
		this.first = holder;
		this.second = intent;
		this.control = control;
		this.kind = kind;
	}

	/** Kind 7: (start intent, the SMB service, its TaggedHolder). */
	public ArtExportTask(Intent intent, ManagedService service, TaskControl control, byte kind) {
		this.first = intent;
		this.second = service;
		this.control = control;
		this.kind = kind;
	}

	/** Kind 3: the column list dialog, closed with the confirmation after a column drop. */
	public Dialog parentDialog;

	/** Kind 3: (the column-drop listener, its confirmation dialog, the column list dialog). */
	public ArtExportTask(EditorClickListener3 listener, MessageDialog dialog, OptionDialog parent, byte kind) {
		this.first = listener;
		this.second = dialog;
		this.control = null;
		this.parentDialog = parent;
		this.kind = kind;
	}

	/** Kinds 12 and 13: (the text editor, its editor, the search dialog's button or null). */
	public ArtExportTask(TextEditorActivity activity, MiEditor editor, View anchor, byte kind) {
		this.first = activity;
		this.second = editor;
		this.control = null;
		this.anchor = anchor;
		this.kind = kind;
	}

	/** Kinds 20 and 21: where the cover goes, and the tag editor's activity. */
	public MiImageView imageView;
	public android.app.Activity activity;

	/** Kind 20: (the tag editor, the looked-up tags whose cover URL is fetched, its activity, the cover view). */
	public ArtExportTask(ArtHelper helper, CacheKey tags, android.app.Activity activity, MiImageView imageView) {
		this.first = helper;
		this.second = tags;
		this.control = null;
		this.activity = activity;
		this.imageView = imageView;
		this.kind = 20;
	}

	/** Kind 21: (the cover picker's handler, whose extra is the tag editor, the activity, the cover view, the picked image). */
	public ArtExportTask(DocumentHandler handler, android.app.Activity activity, MiImageView imageView, FileEntry7 image) {
		this.first = handler.extra;
		this.second = image;
		this.control = null;
		this.activity = activity;
		this.imageView = imageView;
		this.kind = 21;
	}

	/** Kind 14: the charset picked (null: detect it); kind 22: the extension of the media file whose name the exported cover takes. */
	public String text;

	/** Kind 14: (the text editor's charset list, the editor, the charset picked): the editor's file is read again in that charset. */
	public ArtExportTask(ListClickHandler handler, MiEditor editor, CharsetEntry charset, byte kind) {
		this.first = handler.dialog;
		this.second = editor;
		this.control = null;
		this.text = charset.charset;
		this.kind = kind;
	}

	/** Kind 22: (the tag editor, the media file's extension, the media file): its cover is saved beside the file. */
	public ArtExportTask(ArtHelper helper, String extension, FileEntry7 mediaFile) {
		this.first = helper;
		this.second = mediaFile;
		this.control = null;
		this.text = extension;
		this.kind = 22;
	}

	/** Kind 0: (the SQLite editor's database path, the export target path, the activity): the database file is copied there. */
	public ArtExportTask(String sourcePath, String destPath, android.app.Activity activity, byte kind) {
		this.first = sourcePath;
		this.second = destPath;
		this.control = null;
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				// SQLite export (SQLiteEditorActivity.startExport), on its own thread.
				boolean copied = AppUtils3.copyFile((String) first, (String) second, null, null, false, true);
				ToastUtils.showMessage(copied ? R.string.done : R.string.failed);
				return;
			}
			case 3: {
				// The end of a SQLite column drop (TableRebuildTask), on the UI thread: a failure
				// shows its message and leaves both dialogs open; success closes them.
				EditorClickListener3 listener = (EditorClickListener3) first;
				String error = listener.currentQuery;
				listener.currentQuery = null;
				ToastUtils.cancel();
				if (error != null) {
					ToastUtils.show(listener.activity, error, 0, false);
					return;
				}
				ToastUtils.show(listener.activity, R.string.done, 0, false);
				((Dialog) second).dismiss();
				if (parentDialog != null) {
					parentDialog.dismiss();
				}
				return;
			}
			case 12: {
				// Collects the matches from the caret on. A replace-all outside full view rewrites
				// the whole file instead; a windowed search with no match in the loaded text reads
				// on through the file. An interrupted search posts nothing.
				TextEditorActivity activity = (TextEditorActivity) first;
				MiEditor editor = (MiEditor) second;
				try {
					SearchState state = activity.searchState;
					if (state.replaceAll && !editor.fullView) {
						activity.replaceAll(editor, state.pattern, state.replacement);
					} else {
						activity.findMatches(editor.getSelectionStart(), editor.getText());
						if (state.matches.isEmpty() && !editor.fullView && !state.replaceAll) {
							activity.findAll(editor, true);
						}
					}
				} catch (Throwable e) {
					AppLogger.errorThrowable("TextEditorAct", e);
				}
				if (!Thread.currentThread().isInterrupted()) {
					activity.runOnUiThread(new ArtExportTask(activity, editor, anchor, (byte) 13));
				}
				return;
			}
			case 13: {
				TextEditorActivity activity = (TextEditorActivity) first;
				MiEditor editor = (MiEditor) second;
				Dialog dialog = activity.findDialog;
				boolean showing = dialog != null && dialog.isShowing();
				try {
					SearchState state = activity.searchState;
					if (state != null) {
						int count = state.matches.size();
						if (count <= 0) {
							activity.searchState = null;
							ToastUtils.show(activity, R.string.not_found, 0, false);
							return;
						}
						if (state.replaceAll) {
							// Backwards, so the offsets of the earlier matches stay valid.
							Editable text = editor.getText();
							for (int i = count - 1; i >= 0; i--) {
								int start = state.matches.get(i);
								text.replace(start, start + state.matchLength, state.replacement);
							}
							activity.clearSearch(editor);
							activity.updateButtons(editor);
							ToastUtils.show(activity, LocaleHelper.getString(R.string.done) + " (" + count + ")", 0, false);
						} else {
							activity.updateToolbar(editor);
							activity.selectMatch(editor);
							activity.updateFindStatus();
						}
					}
					if (showing) {
						dialog.dismiss();
					}
				} catch (Throwable e) {
					AppLogger.errorThrowable("TextEditorAct", e);
				} finally {
					if (anchor != null && showing) {
						anchor.setEnabled(true);
					}
				}
				return;
			}
			case 4: {
				ServerManager state = ServerWidgetHelper.ftpState;
				try {
					state.preparePrivilegedPort((Intent) second, ServerWidgetHelper.ftpName, state.allowedIps);
					SSLContext sslContext = state.tls ? serverSslContext(state.customKey) : null;
					ArrayList ports = new ArrayList();
					if (state.pasvPort > 0) {
						ports.add(state.pasvPort);
					}
					FtpServer server = new FtpServer(state.ip, state.pasvIp, state.port,
							state.customKey == null ? null : state.customKey[0], 50, state.allowTls13, ports);
					ServerWidgetHelper.ftpServer = server;
					// FTPES (explicit TLS) listens in plain text and upgrades on AUTH TLS.
					server.start(true, !state.tls || state.sslMode, sslContext, control, state.timeout);
				} catch (Throwable e) {
					AppLogger.errorWithTrace("FTPd", "Failed to start FTP server", StringUtils2.stackTrace(e));
					((ServiceInit) control).service.stopSelfSafely();
				}
				return;
			}
			case 5: {
				ServerManager state = HttpServerWidget.serverManager;
				try {
					state.preparePrivilegedPort((Intent) second, HttpServerWidget.httpName, state.allowedIps);
					SSLContext sslContext = state.tls ? serverSslContext(state.customKey) : null;
					HttpFileServer server = new HttpFileServer(state.ip, state.port, state.allowTls13, state.allowedIps, state.authType);
					HttpServerWidget.httpServer = server;
					// Bound on every interface (first argument false), so the server answers on
					// the shown address and on localhost alike.
					server.start(false, sslContext, control, state.timeout * 1000);
				} catch (Throwable e) {
					AppLogger.errorWithTrace("HTTPd", "Failed to start HTTP server", StringUtils2.stackTrace(e));
					((ServiceInit) control).service.stopSelfSafely();
				}
				return;
			}
			case 6: {
				ServerManager state = SftpServerWidget.settings;
				try {
					state.preparePrivilegedPort((Intent) second, SftpServerWidget.cachedPath, state.allowedIps);
					SmbSession server = new SmbSession();
					// The accounts' password check (SftpServerWidget.buffer) and saved public keys are the server's login.
					server.getContext(server.server.netInfo).authMethods.addProviders(
							java.util.Arrays.asList(((SftpServerWidget) first).buffer, new SftpPublicKeyProvider()));
					SftpServerWidget.widgetHolder = server;
					server.start(state.ip, state.port);
				} catch (Throwable e) {
					AppLogger.errorWithTrace("SFTPServer", "Failed to start SFTP server", StringUtils2.stackTrace(e));
					((TaggedHolder) control).cancel();
				}
				return;
			}
			case 7: {
				SMBServerService service = (SMBServerService) second;
				ServerManager state = ServerWidgetHelper.smbState;
				try {
					state.preparePrivilegedPort((Intent) first, ServerWidgetHelper.smbName, state.allowedIps);
					// Each account opens its own share at the folder that preparePrivilegedPort settled.
					ArrayList users = new ArrayList();
					for (Object o : state.allowedIps) {
						FileEntry3 account = (FileEntry3) o;
						users.add(new UserCredentials(account.name, account.path, account.displayName));
					}
					SmbServiceAdvertiser server = new SmbServiceAdvertiser(service, new ServerConfig(), state.port, users, state.ip);
					ServerWidgetHelper.smbServer = server;
					server.start3();
				} catch (Throwable e) {
					AppLogger.errorWithTrace("SMB", "Failed to start SMB server", StringUtils2.stackTrace(e));
					service.stopSelfSafely();
				}
				return;
			}
			case 20:
			case 21: {
				// The new cover: read on this thread, shown and kept for saving on the UI thread.
				android.graphics.Bitmap cover = null;
				InputStream in = null;
				try {
					String url = kind == 20 ? ((CacheKey) second).keyEight : null;
					if (kind == 21) {
						in = ((FileEntry7) second).openStream(0L);
					} else if (!StringUtils2.isEmpty(url)) {
						in = new java.net.URL(url).openStream();
					}
					cover = in == null ? null : android.graphics.BitmapFactory.decodeStream(in);
				} catch (Throwable e) {
					AppLogger.errorTagged("TagEditor", StringUtils2.describe(e));
				} finally {
					IoUtils.closeQuietly(in);
				}
				final android.graphics.Bitmap picture = cover;
				activity.runOnUiThread(() -> {
					imageView.setChartEnabled(false);
					if (picture == null) {
						return;
					}
					if (first instanceof ArtHelper) {
						ArtState art = (ArtState) ((ArtHelper) first).artState;
						art.data = picture;
						art.itemFlag = true;
						art.link = kind == 21 ? (FileEntry7) second : null;
					}
					imageView.setImageBitmap(picture);
				});
				return;
			}
			case 14: {
				// On a worker thread: the choice is saved as the editor's encoding ("" = detect),
				// the charset taken from it, and the file read again from its start.
				TextEditorActivity activity = (TextEditorActivity) first;
				MiEditor editor = (MiEditor) second;
				try {
					activity.saveSettings(editor, text == null ? "" : text);
					TextEditorActivity.detectCharset(editor);
					activity.runOnUiThreadAndWait(new CommandEditorAction(activity, editor, (byte) 0));
					activity.updateReader(editor, -1L, true);
					activity.loadChunk(3, editor, true);
				} catch (Throwable e) {
					AppLogger.errorTagged("TextEditorAct", StringUtils2.describe(e));
					ToastUtils.showMessage(R.string.failed);
				}
				return;
			}
			case 22: {
				// The tag editor's cover (ClickAction kind 18) saved as an image beside the media
				// file under its name: "song.mp3" gives "song.png", or "song.jpg" without alpha.
				ArtState art = (ArtState) ((ArtHelper) first).artState;
				FileEntry7 media = (FileEntry7) second;
				try {
					if (art == null || art.data == null) {
						throw new IOException("No cover");
					}
					String name = media.getName();
					String suffix = "." + text;
					if (!StringUtils2.isEmpty(text) && name.length() > suffix.length() && name.toLowerCase().endsWith(suffix.toLowerCase())) {
						name = name.substring(0, name.length() - suffix.length());
					}
					String target = StringUtils.join(media.getParentPath(), name + (art.data.hasAlpha() ? ".png" : ".jpg"));
					BitmapWriter.write(art.data, media.getFileSystem().openOutputStream(-1L, target), null);
					ToastUtils.showMessage(R.string.done);
				} catch (Throwable e) {
					AppLogger.errorTagged("TagEditor", StringUtils2.describe(e));
					ToastUtils.showMessage(R.string.failed);
				}
				return;
			}
			default:
				return;
		}
	}

	/**
	 * The server's TLS context from the saved custom key store: {path, key password, store
	 * password}. A .p12/.pfx file is read as PKCS12, anything else as the platform's default type.
	 */
	public static SSLContext serverSslContext(String[] customKey) throws Exception {
		if (customKey == null || StringUtils2.isEmpty(customKey[0])) {
			throw new IOException("No server key store set");
		}
		String path = customKey[0];
		String lower = path.toLowerCase();
		KeyStore keyStore = KeyStore.getInstance(lower.endsWith(".p12") || lower.endsWith(".pfx") ? "PKCS12" : KeyStore.getDefaultType());
		char[] storePassword = customKey.length > 2 && customKey[2] != null ? customKey[2].toCharArray() : new char[0];
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, storePassword);
		}
		char[] keyPassword = customKey.length > 1 && !StringUtils2.isEmpty(customKey[1]) ? customKey[1].toCharArray() : storePassword;
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore, keyPassword);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}
}
