/*
 * Serves the app's file entries to other apps as content URIs under its own authority. uriToPath
 * turns a URI into a real path by expanding a numeric alias code or a named volume prefix before
 * '!'. getFile then finds the entry in a static cache keyed by path hash, or loads it directly or
 * through dispatch. buildUri and registerPath go the other way and shorten paths into alias form.
 * openFile returns either a direct descriptor or a storage-manager proxy descriptor, and query,
 * insert, update and delete map provider calls onto entry operations. Static sets of URI hashes
 * record write opens, so getFile reloads a written entry and waitForWriteRelease can poll for a
 * pending write.
 */
package com.fenbemex.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fenbemex.AppImpl;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import libs.CloseListenerAdapter;
import libs.FileHandle;
import libs.BackgroundHandler;
import libs.ThreadUtils;
import libs.IoUtils;
import libs.MimeTypes;
import libs.StringBuilders;
import libs.BackgroundTask2;
import libs.FileAccessCallback;
import libs.SdFileSystem;
import libs.ContentInfo2;
import libs.ProviderSession;
import libs.PipeWriterTask;
import libs.HashUtils;
import libs.SettingsStore;
import libs.Source2;
import libs.PlaceholderAdapter;
import libs.ProxyFileCallback;
import libs.FileEntry7;
import libs.DeviceInfo;
import libs.AppUtils3;
import libs.CallerInfo;
import libs.VolumeRegistry;
import libs.StringUtils2;
import libs.AppLogger;
import libs.InterruptibleThread;
import libs.EncfsExplorer;
import libs.GocryptFsExplorer;
import libs.CacheRegistry;
import libs.AppUtils4;

/**
 * All state below is static, so every provider instance and every in-process caller of these
 * helpers share the same cache and write sets.
 */
public class FileProvider extends ContentProvider {

	/**
	 * Keyed by StringUtils2.hashString of an entry path and guarded by locking on the map itself.
	 * getFile and registerPath(register=true) fill it, registerPath(register=false) removes
	 * entries, and update re-keys an entry after a rename or move.
	 */
	public static final HashMap<Integer, FileEntry7> fileCache = new HashMap<>();
	public static final String AUTHORITY = AppUtils4.packageName() + ".file";
	/**
	 * Holds HashUtils.uriHash values of URIs opened in a mode containing "w". getFile consumes one
	 * to reload that entry once instead of returning the cached copy.
	 */
	public static final HashSet<Integer> writingUris = new HashSet<>();
	/**
	 * Receives the same hashes as writingUris; waitForWriteRelease polls this set until its hash
	 * is gone.
	 */
	public static final HashSet<Integer> pendingWrites = new HashSet<>();
	/**
	 * Columns query reports when the caller passes a null or empty projection.
	 */
	public static final String[] DEFAULT_PROJECTION = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA, "last_modified", "date_modified", "mime_type" };
	/**
	 * Read once at class load; when true, buildUri keeps the full path in the URI instead of the
	 * alias form.
	 */
	public static final boolean PATH_MODE;

	static {
		// The AtomicBoolean is cached in the settings object so later reads reuse it. The
		// preference is read only once per process, so changing it later does not alter PATH_MODE
		// until restart.
		SettingsStore settings = AppImpl.storage;
		AtomicBoolean flag = settings.pathModeFlag;
		if (flag == null) {
			flag = new AtomicBoolean(settings.prefs.getBoolean("file_provider_path_mode", false));
			settings.pathModeFlag = flag;
		}
		PATH_MODE = flag.get();
	}

	/**
	 * On scoped-storage devices, query hides the data column for entries under these two folders.
	 */
	public static final String androidDataPath = VolumeRegistry.getExternalPath() + "/Android/data";
	public static final String androidObbPath = VolumeRegistry.getExternalPath() + "/Android/obb";

	/**
	 * When running in the provider process or serving a binder call from another process, posts
	 * the params to a background task and waits at most 4.5 s for its future, which throws
	 * TimeoutException after that. Otherwise handleRemoteCall runs on the current thread. Either
	 * result passes through rethrow.
	 */
	public static Object dispatch(Object... params) throws InterruptedException, ExecutionException, TimeoutException {
		if (IoUtils.isProviderProcess() || Binder.getCallingPid() != android.os.Process.myPid()) {
			BackgroundTask2 task = new PlaceholderAdapter();
			AppUtils3.post(task, params);
			return rethrow(task.future.get(4500L, TimeUnit.MILLISECONDS));
		}
		return rethrow(handleRemoteCall(params));
	}

	/** handleRemoteCall hands an error back as its result (a task that throws ends the process); it is thrown here. */
	private static Object rethrow(Object result) throws ExecutionException {
		// A Throwable result, such as an IOException from read command 3, becomes the cause of the
		// ExecutionException; a null result from commands 4 and 5 passes through.
		if (result instanceof Throwable) {
			throw new ExecutionException((Throwable) result);
		}
		return result;
	}

	/** A name that stays in its folder: not empty, no '/', not "." or "..". */
	private static boolean isPlainName(String name) {
		// Only the exact names "." and ".." are refused, so "...", "a.b" or " .." pass while "a/b"
		// fails.
		return !StringUtils2.isEmpty(name) && name.indexOf('/') < 0 && !"..".equals(name) && !".".equals(name);
	}

	/**
	 * Returns a descriptor for the entry and raises BackgroundHandler.sessionCount for the open
	 * session. A direct descriptor is tried first, then a storage-manager proxy descriptor.
	 * Whether to write comes from file.writable, not from mode.
	 */
	public static FileHandle openDescriptor(FileEntry7 file, String mode, FileAccessCallback callback, Object data) throws FileNotFoundException {
		boolean write = file.writable;
		ParcelFileDescriptor pfd = null;
		ProxyFileCallback proxyCallback = null;
		ProviderSession session;
		Source2 source = new Source2(file, write, callback);
		// The pending cleanup is cancelled before the count rises, so it cannot run while this
		// session is being set up.
		BackgroundHandler.mainHandler.removeCallbacks(BackgroundHandler.cleanupTask);
		BackgroundHandler.sessionCount.incrementAndGet();

		try {
			session = new ProviderSession(source, mode);
			// The direct descriptor is used only for writable entries on non-remote filesystems
			// other than the Encfs and GocryptFs explorers; every other entry goes to the proxy
			// branch.
			boolean canProxyWrite = write && !file.getFileSystem().isRemote() && !(file.getFileSystem() instanceof EncfsExplorer) && !(file.getFileSystem() instanceof GocryptFsExplorer);

			if (canProxyWrite) {
				Handler handler = null;
				CloseListenerAdapter listener = null;

				// Without document support, null handler and listener are passed, so no close
				// callback reaches the session on that route.
				if (DeviceInfo.supportsDocuments()) {
					handler = BackgroundHandler.getHandler();
					listener = new CloseListenerAdapter(session);
				}

				try {
					pfd = SdFileSystem.openFileDescriptor(file.path, mode, data, handler, listener);
				} catch (FileNotFoundException e) {
					// A permission denial (a stack trace containing "ACCES") or a restricted path
					// is not fatal: pfd stays null and the proxy branch is tried. Any other
					// not-found error propagates.
					if (StringUtils2.stackTrace(e).contains("ACCES") || AppImpl.volumeRegistry.isRestrictedPath(file.path, false)) {
						pfd = null;
					} else {
						throw e;
					}
				}
			}

			// The proxy mode is matched case-insensitively: "r" opens read-only and "w"
			// write-only. Any other mode, for example "rw", "wt" or "rwt", opens read-write.
			if (pfd == null && DeviceInfo.useProxyFd()) {
				StorageManager sm = (StorageManager) VolumeRegistry.getStorageService();
				int accessMode;
				if ("r".equalsIgnoreCase(mode)) {
					accessMode = ParcelFileDescriptor.MODE_READ_ONLY;
				} else if ("w".equalsIgnoreCase(mode)) {
					accessMode = ParcelFileDescriptor.MODE_WRITE_ONLY;
				} else {
					accessMode = ParcelFileDescriptor.MODE_READ_WRITE;
				}

				proxyCallback = new ProxyFileCallback(source, data, session);
				pfd = sm.openProxyFileDescriptor(accessMode, proxyCallback, BackgroundHandler.getHandler());
			}

			// This is reached when the direct open was skipped or denied and
			// DeviceInfo.useProxyFd() is false.
			if (pfd == null) {
				throw new FileNotFoundException("FP");
			}

			// proxyCallback is still null when the direct descriptor was used.
			return new FileHandle(pfd, proxyCallback, file.size, session);
		} catch (Throwable th) {
			// Each failure undoes the increment made above. When no session remains, cleanup is
			// rescheduled 30 s later, mirroring its cancellation at the start.
			if (BackgroundHandler.sessionCount.decrementAndGet() <= 0) {
				Handler handler = BackgroundHandler.mainHandler;
				Runnable runnable = BackgroundHandler.cleanupTask;
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 30000L);
			}

			// Other throwables are wrapped with their stack trace as the message, because the
			// method may throw only FileNotFoundException.
			if (th instanceof FileNotFoundException) {
				throw (FileNotFoundException) th;
			}

			throw new FileNotFoundException(StringUtils2.stackTrace(th));
		}
	}

	/**
	 * Returns null for a null or empty path and for any load error, which is logged. A cached
	 * entry is reused unless its URI was opened for writing since the last lookup.
	 */
	public static FileEntry7 getFile(Uri uri) {
		String path = uriToPath(uri);
		FileEntry7 file;

		if (StringUtils2.isEmpty(path)) {
			return null;
		}

		synchronized (fileCache) {
			file = fileCache.get(StringUtils2.hashString(path));
		}

		// clearWriting removes the hash as it checks it, so only the first lookup after a write
		// open forces a reload.
		if (file != null && !clearWriting(uri)) {
			return file;
		}

		try {
			// Content URIs and relative paths are loaded in place. Other paths go through dispatch
			// command 0, which returns AppUtils3.getEntry(path). The new entry is cached under its
			// own path, which may differ from the looked-up path.
			file = StringUtils2.isContentUri(path) || StringUtils2.isRelativePath(path) ? AppUtils3.fromPath(path) : (FileEntry7) dispatch(0, path);
			if (file != null) {
				synchronized (fileCache) {
					fileCache.put(StringUtils2.hashString(file.path), file);
				}
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("FileProvider", "PIPE_FI", StringUtils2.stackTrace(th));
			return null;
		}

		return file;
	}

	public static boolean isOwnUri(Uri uri) {
		// This is a plain string prefix check on the full URI text.
		return uri.toString().startsWith("content://" + AUTHORITY);
	}

	public static boolean clearWriting(Uri uri) {
		synchronized (writingUris) {
			// Returns true only when the hash was present, and removes it either way.
			return writingUris.remove(HashUtils.uriHash(uri));
		}
	}

	/**
	 * Mode is checked case-insensitively for "w", so "w", "rw" and "wt" mark both sets, while "r"
	 * or null marks nothing. Adding an already present hash changes nothing.
	 */
	public static void markWriting(Uri uri, String mode) {
		if ((mode != null) && mode.toLowerCase(Locale.ROOT).contains("w")) {
			int hash = HashUtils.uriHash(uri);
			synchronized (writingUris) {
				writingUris.add(hash);
			}
			synchronized (pendingWrites) {
				pendingWrites.add(hash);
			}
		}
	}

	public static String resolvePath(String path) {
		// Uri.decode undoes the percent-encoding applied by buildUri through IoUtils.encode.
		String realPath = Uri.decode(path);
		if (realPath == null) {
			return null;
		}

		int delimIndex = realPath.indexOf('!');
		// The '!' must fall within the first 20 characters, so a '!' inside a long path such as a
		// file name deep in a folder tree is left alone.
		if (delimIndex >= 0 && delimIndex < 20) {
			// The prefix lies between an optional leading '/' and the '!'; for "/3!/DCIM/a.jpg" it
			// is "3".
			String prefix = realPath.substring(realPath.startsWith("/") ? 1 : 0, delimIndex);
			int type = AppUtils4.parseIntOr(-1, prefix);
			// If code 3 is mapped to "/mnt/x", then "/3!/DCIM/a.jpg" becomes "/mnt/x/DCIM/a.jpg".
			// An unmapped code leaves the path unchanged, prefix included.
			if (type >= 0) {
				synchronized (VolumeRegistry.pathCodes) {
					String resolved = (String) VolumeRegistry.pathCodes.get(type);
					if (resolved != null) {
						realPath = resolved.concat(realPath.substring(delimIndex + 1));
					}
				}
			} else {
				// The switch is case-sensitive, so only these lowercase prefixes are mapped. Any
				// other prefix leaves the path as decoded.
				switch (prefix) {
				case "ext":
				case "usb":
				case "int":
				case "doc":
					String mappedPath = null;
					try {
						List<CallerInfo> bookmarks = AppImpl.volumeRegistry.getVolumes(true);
						for (CallerInfo bookmark : bookmarks) {
							// Because && binds tighter than ||, each prefix pairs with one volume
							// type: ext with 3, usb with 4, int with 2 and doc with 6. The first
							// matching volume in the list wins.
							if (bookmark.type == 3 && prefix.equalsIgnoreCase("ext") || bookmark.type == 4 && prefix.equalsIgnoreCase("usb") || bookmark.type == 2 && prefix.equalsIgnoreCase("int") || bookmark.type == 6 && prefix.equalsIgnoreCase("doc")) {
								mappedPath = bookmark.path;
								break;
							}
						}
					} catch (Throwable th) {
						// A failure while listing volumes is only logged, and the path stays as
						// decoded.
						AppLogger.errorTagged("FileProvider", StringUtils2.stackTrace(th));
					}

					if (!StringUtils2.isEmpty(mappedPath)) {
						realPath = StringBuilders.create(mappedPath).append(realPath.substring(delimIndex + 1)).toString();
					}
					break;
				}
			}
		}
		return realPath;
	}

	public static String uriToPath(Uri uri) {
		// A null URI yields null, which getFile treats as not found.
		if (uri == null) {
			return null;
		}
		String uriStr = IoUtils.normalize(uri.getEncodedPath());
		return resolvePath(uriStr);
	}

	/**
	 * Runs command params[0] on the remaining params. Command 0 looks up an entry by path, 1 and 2
	 * open a stream with the long in params[2], and 3 reads up to params[3] bytes and returns the
	 * count. Command 4 writes and 5 closes quietly; these and unknown commands return null.
	 */
	public static Object handleRemoteCall(Object... params) {
		try {
			int command = (int) params[0];
			if (command == 0) {
				return AppUtils3.getEntry((String) params[1]);
			}
			if (command == 1) {
				return ((FileEntry7) params[1]).openStream((long) params[2]);
			}
			if (command == 2) {
				return ((FileEntry7) params[1]).getFileSystem().openStream(((long) params[2]), ((FileEntry7) params[1]).path);
			}
			if (command == 3) {
				return ((InputStream) params[1]).read((byte[]) params[2], 0, (int) params[3]);
			}
			if (command == 4) {
				((OutputStream) params[1]).write((byte[]) params[2], 0, (int) params[3]);
			}
			if (command == 5) {
				IoUtils.closeQuietly((Closeable) params[1]);
			}
		} catch (Throwable th) {
			// Errors are returned, not thrown; a wrong parameter type therefore comes back as a
			// ClassCastException result.
			return th;
		}
		return null;
	}

	/**
	 * Replaces the first pathCodes value that prefixes the path, in the map's iteration order,
	 * with "code!". This is the inverse of the numeric branch in resolvePath; with code 3 mapped
	 * to "/mnt/x", "/mnt/x/a" becomes "3!/a".
	 */
	public static String toAliasPath(String path) {
		String result = path;
		synchronized (VolumeRegistry.pathCodes) {
			for (Map.Entry<Integer, String> entry : ((Map<Integer, String>) VolumeRegistry.pathCodes).entrySet()) {
				String pathValue = entry.getValue();
				if (result.startsWith(pathValue)) {
					result = entry.getKey() + "!" + result.substring(pathValue.length());
					break;
				}
			}
		}
		return result;
	}

	public static Uri buildUri(FileEntry7 file) {
		// registerPath is called with register false, so building a URI also removes the entry's
		// cache slot. getFile reloads the entry on the next lookup.
		String path = registerPath(file, PATH_MODE, false);
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).encodedPath(IoUtils.encode(path)).build();
	}

	/**
	 * Despite its name, alias=true returns file.path unchanged, and alias=false converts it with
	 * toAliasPath.
	 */
	public static String registerPath(FileEntry7 file, boolean alias, boolean register) {
		// A name without an extension gets one from its MIME type, unless the type is empty or
		// application/octet-stream. This changes the entry's own name, not a copy.
		if (file.extension.length() == 0 && !StringUtils2.isEmpty(file.getMimeType()) && !"application/octet-stream".equals(file.getMimeType())) {
			String ext = MimeTypes.getExtensionForMime(file.getMimeType());
			if (!StringUtils2.isEmpty(ext)) {
				file.setName(file.baseName + '.' + ext);
			}
		}

		String result = file.path;
		if (!alias) {
			result = toAliasPath(result);
		}

		synchronized (fileCache) {
			int hash = StringUtils2.hashString(file.path);
			// register true caches the entry under its path hash, and false evicts that slot.
			if (register) {
				fileCache.put(hash, file);
			} else {
				fileCache.remove(hash);
			}
		}
		return result;
	}

	/**
	 * Returns at once for foreign URIs. Otherwise it polls every 300 ms until the hash leaves
	 * pendingWrites, the given thread is interrupted, or more than 10 s pass, which is at most
	 * about 34 polls.
	 */
	public static void waitForWriteRelease(Uri targetUri, String mode, InterruptibleThread thread) {
		if (!isOwnUri(targetUri)) {
			return;
		}
		long startTime = System.currentTimeMillis();
		do {
			boolean pending;
			synchronized (pendingWrites) {
				// This hash is StringUtils2.hashString of the URI text, taken from the full string
				// form.
				pending = pendingWrites.contains(StringUtils2.hashString(targetUri.toString()));
			}

			if (!pending) {
				return;
			}
			if (ThreadUtils.isInterruptedThread(thread)) {
				return;
			}
			if (System.currentTimeMillis() - startTime > 10000L) {
				AppLogger.debugTagged("FileProvider", "Seconds passed and the output stream is still left opened by the target app.");
				AppLogger.debugTagged("FileProvider", "Timeout!");
				return;
			}

			AppLogger.warnTagged("FileProvider", "Still not saved by the target > " + mode);
			try {
				// An interrupted sleep is swallowed; the loop's own interruption check on the
				// given thread decides whether to stop.
				Thread.sleep(300L);
			} catch (Throwable th) {}
		} while (true);
	}

	@Override
	public final int delete(Uri uri, String str, String[] strArr) {
		// Selection arguments are ignored. The result is 1 only when the entry resolves and
		// delete(0) reports success.
		FileEntry7 targetFile = getFile(uri);
		if ((targetFile != null) && targetFile.delete(0)) {
			return 1;
		}
		return 0;
	}

	@Override
	public final String getType(Uri uri) {
		FileEntry7 targetFile = getFile(uri);
		String mime = null;
		if (targetFile != null) {
			mime = targetFile.getMimeType();
		}
		if (mime != null) {
			return mime;
		}
		// Used when the URI does not resolve or the entry has no MIME type.
		return "application/octet-stream";
	}

	@Override
	public final Uri insert(Uri uri, ContentValues values) {
		FileEntry7 targetFile = getFile(uri);
		if ((targetFile != null && targetFile.isDirectory && values != null)) {

			String name = values.getAsString(OpenableColumns.DISPLAY_NAME);
			// The documents display-name column is consulted only when the openable column is
			// empty and the device supports documents.
			if (StringUtils2.isEmpty(name) && DeviceInfo.supportsDocuments()) {
				name = values.getAsString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
			}

			if (isPlainName(name)) {
				try {
					String mime = values.getAsString("mime_type");
					// When "mime_type" is empty, the documents MIME column is read instead. The
					// directory MIME type selects AppUtils3.openEntry and any other type selects
					// openEntryRaw.
					boolean isDirectory = DocumentsContract.Document.MIME_TYPE_DIR.equals(StringUtils2.isEmpty(mime) && DeviceInfo.supportsDocuments() ? values.getAsString(DocumentsContract.Document.COLUMN_MIME_TYPE) : mime);
					FileEntry7 entry = isDirectory ? AppUtils3.openEntry(StringUtils2.joinPath(targetFile.path, name)) : AppUtils3.openEntryRaw(StringUtils2.joinPath(targetFile.path, name));

					if (entry != null) {
						if (getContext() != null) {
							// Observers of the folder URI are notified, not of the new child.
							getContext().getContentResolver().notifyChange(uri, null);
						}
						return buildUri(entry);
					}
				} catch (Throwable th) {
					AppLogger.errorFormat("FileProvider", "INSERT", StringUtils2.stackTrace(th));
				}
			}
		}

		return null;
	}

	@Override
	public final boolean onCreate() {
		return true;
	}

	@Override
	public final AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Marking happens before delegating. The base openAssetFile reaches openFile(uri, mode),
		// which marks again, but re-adding a hash has no effect.
		markWriting(uri, mode);
		return super.openAssetFile(uri, mode);
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		FileEntry7 targetFile = getFile(uri);
		// openDescriptor needs a resolved entry; a URI that getFile cannot resolve ends here.
		if (targetFile == null) {
			throw new FileNotFoundException("FI NULL!");
		}

		int hash = StringUtils2.hashString(targetFile.path);

		FileAccessCallback callback = new FileAccessCallback(uri, hash, (byte) 1);
		FileHandle handle = openDescriptor(targetFile, mode, callback, null);
		// Marking comes after openDescriptor, so an open that throws leaves no write mark.
		markWriting(uri, mode);
		return handle;
	}

	@Override
	public final ParcelFileDescriptor openPipeHelper(final Uri uri, final String mime, final Bundle opts, final Object args, final PipeDataWriter pipeDataWriter) throws FileNotFoundException {
		try {
			// The read end fds[0] is returned at once, and the posted PipeWriterTask receives both
			// ends to write the data.
			ParcelFileDescriptor[] fds = ParcelFileDescriptor.createPipe();
			AppUtils3.post(new PipeWriterTask(pipeDataWriter, fds, uri, mime, opts, args));
			return fds[0];
		} catch (IOException e) {
			// IOException is converted because this override may throw only FileNotFoundException.
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		AppLogger.debugFormat("FileProvider", "QUERY", "URI > " + uri);

		MatrixCursor cursor = null;
		FileEntry7 targetFile = getFile(uri);
		if (targetFile == null) {
			AppLogger.debugTagged("FileProvider", "Doesn't exist!");
			return null;
		}

		try {
			if (DeviceInfo.supportsDocuments()) {
				// On scoped-storage devices the unchecked calling package is tried first, with
				// getCallingPackage as fallback. Any failure in this check is ignored and listing
				// proceeds.
				String caller = DeviceInfo.supportsScoped() ? getCallingPackageUnchecked() : null;
				if (StringUtils2.isEmpty(caller)) {
					caller = getCallingPackage();
				}
				// Callers whose package starts with "com.fenbemex" skip the volume check below.
				if (!StringUtils2.isEmpty(caller) && !caller.startsWith("com.fenbemex")) {
					CallerInfo bookmark = AppImpl.volumeRegistry.getVolume(targetFile.path);

					// Items on document-tree volumes are not listed for other apps
					if (bookmark != null && bookmark.type == 6) {
						return null;
					}
				}
			}
		} catch (Throwable th) {}

		ArrayList<FileEntry7> entryList = new ArrayList<>();
		try {
			entryList.add(targetFile);
			if (targetFile.isDirectory) {
				// If listing children fails, the rows gathered so far, at least the target, are
				// still returned.
				entryList.addAll(targetFile.listChildren());
			}
		} catch (Throwable th) {}

		try {
			String[] columns = projection;
			if ((columns == null) || columns.length == 0) {
				columns = DEFAULT_PROJECTION;
			} else {
				StringBuilder joined = new StringBuilder();
				joined.append(columns[0]);
				for (int i = 1; i < columns.length; i++) {
					joined.append(",");
					joined.append(columns[i]);
				}
				AppLogger.debugFormat("FileProvider", "QUERY", "COLUMNS > " + joined);
			}

			for (FileEntry7 file : entryList) {
				String[] resultProjection = new String[columns.length];
				Object[] resultValues = new Object[columns.length];
				int resultIndex = 0;

				// A column is filled only when it is recognised and has a value. resultIndex
				// counts the filled columns, so unknown columns and empty metadata fields are
				// simply left out.
				for (String col : columns) {
					resultProjection[resultIndex] = col;
					if (OpenableColumns.DISPLAY_NAME.equals(col)) {
						resultValues[resultIndex++] = file.getDisplayName();
					} else if (OpenableColumns.SIZE.equals(col)) {
						resultValues[resultIndex++] = file.size;
					} else if ("document_id".equals(col)) {
						resultValues[resultIndex++] = String.valueOf(file.id);
					} else if (MediaStore.MediaColumns.DATA.equals(col) || "path".equalsIgnoreCase(col)) {
						// Returns null instead of the path for entries under Android/data or
						// Android/obb on scoped-storage devices.
						resultValues[resultIndex++] = DeviceInfo.supportsScoped() && (VolumeRegistry.isUnderPath(file.path, androidDataPath) || VolumeRegistry.isUnderPath(file.path, androidObbPath)) ? null : file.path;
					} else if ("last_modified".equalsIgnoreCase(col) || "datetaken".equalsIgnoreCase(col)) {
						resultValues[resultIndex++] = file.lastModified;
					} else if ("date_modified".equalsIgnoreCase(col) || "date_added".equalsIgnoreCase(col) || "timestamp".equalsIgnoreCase(col) || "date".equalsIgnoreCase(col) || "modified".equalsIgnoreCase(col)) {
						// Converts milliseconds to whole seconds: a lastModified of 5999 ms gives
						// 5.
						resultValues[resultIndex++] = (int) (file.lastModified / 1000L);
					} else if ("mime_type".equalsIgnoreCase(col) || "mimetype".equalsIgnoreCase(col) || "type".equalsIgnoreCase(col)) {
						resultValues[resultIndex++] = file.getMimeType();
					} else if ("flags".equalsIgnoreCase(col)) {
						// Multi-user devices add remove, move, copy and rename to the write and
						// delete flags; without document support the value is 0.
						int flags = DeviceInfo.supportsDocuments() ? (DeviceInfo.isMultiUser() ? DocumentsContract.Document.FLAG_SUPPORTS_REMOVE | DocumentsContract.Document.FLAG_SUPPORTS_MOVE | DocumentsContract.Document.FLAG_SUPPORTS_COPY | DocumentsContract.Document.FLAG_SUPPORTS_RENAME | DocumentsContract.Document.FLAG_SUPPORTS_DELETE | DocumentsContract.Document.FLAG_SUPPORTS_WRITE
								: DocumentsContract.Document.FLAG_SUPPORTS_WRITE | DocumentsContract.Document.FLAG_SUPPORTS_DELETE) : 0;
						resultValues[resultIndex++] = flags;
					} else if ("android.media.metadata.DISPLAY_ICON_URI".equalsIgnoreCase(col) || "display_icon_uri".equalsIgnoreCase(col)) {
						resultValues[resultIndex++] = null;
					} else if ("summary".equalsIgnoreCase(col)) {
						resultValues[resultIndex++] = file.path;
					} else if (file.meta != null) {
						if (MediaStore.MediaColumns.WIDTH.equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).width)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).width;
							}
						} else if (MediaStore.MediaColumns.HEIGHT.equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).height)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).height;
							}
						} else if (MediaStore.Audio.AudioColumns.ARTIST.equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).artist)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).artist;
							}
						} else if (MediaStore.Audio.AudioColumns.ALBUM.equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).album)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).album;
							}
						} else if (MediaStore.Audio.AudioColumns.DURATION.equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).duration)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).duration;
							}
						} else if ("latitude".equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).latitude)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).latitude;
							}
						} else if ("longitude".equalsIgnoreCase(col)) {
							if (!StringUtils2.isEmpty(((ContentInfo2) file.meta).longitude)) {
								resultValues[resultIndex++] = ((ContentInfo2) file.meta).longitude;
							}
						} else {
							AppLogger.debugFormat("FileProvider", "UNKNOWN_COLUMN", col);
						}
					} else {
						AppLogger.debugFormat("FileProvider", "UNKNOWN_COLUMN", col);
					}
				}

				// A single entry with no filled column makes the whole query return null, not a
				// cursor without that row.
				if (resultIndex <= 0) {
					return null;
				}
				// Trims both arrays to the filled count; for a projection {"_display_name","foo"}
				// each array keeps one element.
				String[] finalProjection = (String[]) AppUtils3.copyOfObjects(resultIndex, resultProjection);
				Object[] finalValues = AppUtils3.copyOfObjects(resultIndex, resultValues);
				// The cursor's columns come from the first row alone. Later rows are placed by
				// column name, and a column missing from the first row is dropped.
				if (cursor == null) {
					cursor = new MatrixCursor(finalProjection, entryList.size());
				}
				Object[] row = new Object[cursor.getColumnCount()];
				for (int i = 0; i < resultIndex; i++) {
					int index = cursor.getColumnIndex(finalProjection[i]);
					if (index >= 0) {
						row[index] = finalValues[i];
					}
				}
				cursor.addRow(row);
			}

			AppLogger.debugFormat("FileProvider", "QUERY", "Done!");
			return cursor;
		} catch (Throwable th) {
			AppLogger.errorFormat("FileProvider", "QUERY", StringUtils2.stackTrace(th));
			return null;
		}
	}

	@Override
	public final int update(Uri uri, ContentValues values, String str, String[] strArr) {
		FileEntry7 targetFile = getFile(uri);
		if (targetFile == null || values == null) {
			return 0;
		}

		String newName = values.getAsString(OpenableColumns.DISPLAY_NAME);
		// The documents display-name column is read only when the openable column is absent, not
		// when it is merely empty.
		if (newName == null && DeviceInfo.supportsDocuments()) {
			newName = values.getAsString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
		}

		// An unchanged display name skips the rename. A failed rename, returning null or throwing,
		// falls through to the move.
		if (isPlainName(newName) && !newName.equals(targetFile.getDisplayName())) {
			try {
				String oldPath = targetFile.path;
				FileEntry7 renamed = CacheRegistry.get(oldPath).rename(targetFile, newName);
				if (renamed != null) {
					synchronized (fileCache) {
						// The old key is dropped and the new path cached, so a later getFile on
						// the new path finds the renamed entry.
						fileCache.remove(StringUtils2.hashString(oldPath));
						fileCache.put(StringUtils2.hashString(renamed.path), renamed);
					}
					if (getContext() != null) {
						getContext().getContentResolver().notifyChange(uri, null);
					}
					return 1;
				}
			} catch (Throwable th) {
				AppLogger.errorFormat("FileProvider", "RENAME", StringUtils2.stackTrace(th));
			}
		}

		String dataPath = values.getAsString(MediaStore.MediaColumns.DATA);
		if (StringUtils2.isEmpty(dataPath) || dataPath.equals(targetFile.path)) {
			return 0;
		}
		// The file is moved only within its own folder.
		String dataName = dataPath.substring(dataPath.lastIndexOf('/') + 1);
		// With target "/a/b/old.txt", DATA "/a/b/new.txt" is accepted, while "/a/c/new.txt" or
		// "/a/b/" is refused.
		if (!isPlainName(dataName) || !dataPath.equals(StringUtils2.joinPath(targetFile.getParentPath(), dataName))) {
			return 0;
		}

		try {
			String oldPath = targetFile.path;
			FileEntry7 moved = CacheRegistry.get(oldPath).move(targetFile, dataPath, null);
			if (moved == null) {
				return 0;
			}
			synchronized (fileCache) {
				fileCache.remove(StringUtils2.hashString(oldPath));
				fileCache.put(StringUtils2.hashString(moved.path), moved);
			}
			if (getContext() != null) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return 1;
		} catch (Throwable th) {
			AppLogger.errorFormat("FileProvider", "MOVE", StringUtils2.stackTrace(th));
			return 0;
		}
	}

	@Override
	public final AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
		markWriting(uri, mode);
		return super.openAssetFile(uri, mode);
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
		// The base method reaches the two-argument openFile, which marks again after opening.
		// Marking first here means the hash is recorded even if that open throws.
		markWriting(uri, mode);
		return super.openFile(uri, mode, signal);
	}
}
