/*
 * Maps filesystem paths to Storage Access Framework documents so that files on granted volumes can
 * be listed, opened, created, renamed and deleted. restorePermissions joins the platform's
 * persisted read grants with path/name records saved under DOC_TREE_URIS (written by saveTreeUris,
 * read by loadTreeUris) and fills treeDocs, which maps a volume or folder path to its root
 * TreeDocument. resolveTreeUri turns a path into a document Uri under a matching treeDocs root, or
 * throws LollipopStorageAccessDeniedException and may post a grant dialog. resolveDocument layers
 * uriCache, that lookup and a query on top, retrying once after restorePermissions on a
 * SecurityException. Paths that isAppDataPath accepts go to ShizukuManager instead.
 */
package libs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.providers.DocProvider;

import exceptions.LollipopStorageAccessDeniedException;
import exceptions.NotExistsException;
import exceptions.PermissionDeniedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All state is static and shared by the whole process; uriCache and treeDocs are guarded by
 * synchronizing on the map itself.
 */
public abstract class ExternalStorageMap {

	/**
	 * Path to document Uri, in insertion order. toFileEntry and resolveTreeUri fill it,
	 * getCachedUri trims it and deleteFile drops the deleted path.
	 */
	public static final LinkedHashMap uriCache = new LinkedHashMap();
	/**
	 * Granted root path to TreeDocument. restorePermissions replaces its whole content;
	 * resolveTreeUri scans its keys for one that contains the requested path.
	 */
	public static final HashMap treeDocs = new HashMap();
	/**
	 * resolveTreeUri checks this and sets it before posting the permission dialog, so concurrent
	 * lookups do not post a second one.
	 */
	public static final AtomicBoolean dialogShowing = new AtomicBoolean(false);

	/**
	 * openVolumeTree points the picker at one of these top-level folders when the requested path
	 * lies under it.
	 */
	public static final List STANDARD_FOLDERS = Arrays.asList("Alarms", "Audiobooks", "DCIM", "Documents", "Download",
            "Movies", "Music", "Notifications", "Pictures", "Podcasts", "Ringtones");

	/**
	 * Launches the generic tree picker, but only when the tree API exists. On newer APIs a missing
	 * handler is remembered in storage rather than being reported to the user.
	 */
	public static void openTreePicker(Activity activity, int requestCode)
	{
		if (DeviceInfo.hasTreeApi())
		{
			try
			{
				DocFileGate.viewFile(activity, new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), requestCode);
				return;
			}
			catch (ActivityNotFoundException e)
			{
				AppLogger.errorTagged("DOC", StringUtils2.describeMessage(e));

				// resolveTreeUri reads "no" under this key and then stops offering the grant
				// dialog.
				AppImpl.storage.putString("DOC_PERM_REM_KEY", "no");

				// The toast appears only when the volume directory API is absent.
				if (!DeviceInfo.hasVolumeDirectoryApi())
					ToastUtils.show(activity, LocaleHelper.getString(R.string.not_possible), 0, false);
			}
			catch (Throwable e)
			{
				AppLogger.errorFormat("DOC", "ODT", StringUtils2.describeMessage(e));
				ToastUtils.show(activity, StringUtils2.getStackTrace(e), 0, false);
			}
		}
	}

	/**
	 * Launches a grant request for the first volume that matches, or shows the explanatory dialog
	 * first. Returns true once that is done. Returns false when the volume API is missing, no
	 * volume matches, or every matching attempt threw.
	 */
	public static boolean openVolumeTree(Activity activity, CallerInfo callerInfo, String volumePath, String path, int requestCode)
	{
		if (DeviceInfo.hasStorageVolumeApi())
		{
			// The last segment of volumePath is the uuid to look for, e.g. "/storage/ABCD-1234"
			// gives "ABCD-1234". With an empty volumePath it is null, and the first volume
			// matches.
			String requestedUuid = !StringUtils2.isEmpty(volumePath) ? StringUtils2.getFileName(volumePath, false, false) : null;
			AppLogger.debugTagged("DOC", "Nougat+ > " + requestedUuid);

			List<StorageVolume> volumes = ((StorageManager)ItemUtils.storageManager()).getStorageVolumes();
			AppLogger.debugTagged("DOC", "Volumes:" + volumes.size());

			for (StorageVolume volume : volumes)
			{
				String uuid = volume.getUuid();
				// Concatenating with "" turns a failed path lookup into the text "null", so
				// isUnderPath below gets a string rather than null.
				String vPath = "" + getVolumePath(volume);

				AppLogger.debugTagged("DOC", "V: " + uuid + ", Path: " + vPath);

				// Match with Internal storage or required uuid
				if (requestedUuid == null || requestedUuid.equals(uuid)
						|| (requestedUuid.equals("0") && (uuid == null || uuid.length() == 36))
						|| VolumeRegistry.isUnderPath(volumePath, vPath))
				{
					try
					{
						Intent intent;
						if (DeviceInfo.hasInitialUriApi())
						{
							if (DeviceInfo.hasOpenTreeIntentApi())
								intent = volume.createOpenDocumentTreeIntent();
							else
								intent = AndroidCompat.volumeAccessIntent(volume);

							String expectedUuid;
							// The volume's own uuid is used only when it equals the caller's.
							// Otherwise the tree id falls back to "primary".
							if (!StringUtils2.isEmpty(uuid) && uuid.equals(callerInfo.uuid))
								expectedUuid = uuid;
							else
								expectedUuid = "primary";

							Uri initialUri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
							if (initialUri != null && DeviceInfo.hasVolumeDirectoryApi())
							{
								String uriStr = initialUri.toString();
								String prefix = uriStr.substring(0, uriStr.indexOf('/', 11)) + "/tree/";
								String relative = "";
								String state;
								if (VolumeRegistry.isUnderPath(path, volumePath + "/Android/data"))
									state = "data";
								else if (VolumeRegistry.isUnderPath(path, volumePath + "/Android/obb"))
									state = "obb";
								else
									state = "";
								
								if ("data".equals(state) || "obb".equals(state))
								{
	                    			// The remainder below Android/data or Android/obb is appended
	                    			// with its slashes encoded. With volumePath
	                    			// "/storage/emulated/0" and path
	                    			// "/storage/emulated/0/Android/data/pkg", relative becomes
	                    			// "%2Fpkg" and the target ends
	                    			// "primary%3AAndroid%2Fdata%2Fpkg". When state is empty, the
	                    			// target names the Android folder itself.
	                    			relative = path.substring((volumePath + "/Android/" + state).length());
									if (relative.length() > 0)
										relative = relative.replace("/", "%2F");
								}
								
								String targetUri = prefix + expectedUuid + "%3AAndroid%2F" + state;
								if (relative.length() > 0)
									targetUri = targetUri + relative;
									
								initialUri = LibUtils.getRootDocumentUri(Uri.parse(targetUri));

								// Once the app is ready, a path under a standard folder overrides
								// the Android target with that folder.
								if (AppUtils4.ready)
								{
									for (Object folder : STANDARD_FOLDERS)
									{
										if (VolumeRegistry.isUnderPath(path, volumePath + "/" + folder))
										{
											initialUri = LibUtils.getRootDocumentUri(Uri.parse(prefix + expectedUuid + "%3A" + folder + "%2F"));
											break;
										}
									}
								}
							}
							// This also stores the intent's own initial Uri, unchanged, when no
							// volume directory API is present.
							intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
							intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
						}
						else
							intent = AndroidCompat.volumeAccessIntent(volume);

						// On SDK 29, or codename Q, volumes outside the primary storage path get
						// the explanatory dialog first. Its OK listener launches the intent later.
						if ((DeviceInfo.getSdkInt() == 29 || "Q".equalsIgnoreCase(DeviceInfo.getCodename())) && !VolumeRegistry.isUnderPath(volumePath, ItemUtils.getStoragePath()))
						{
							showPermissionDialog(activity, callerInfo, volumePath, new OpenVolumeClickListener(activity, intent, requestCode));
						}
						else
							DocFileGate.viewFile(activity, intent, requestCode);
						// Success is reported after the first matching volume. A throw is logged
						// instead and the loop moves on to the next volume.
						return true;
					}
					catch (Throwable e)
					{
						AppLogger.errorFormat("DOC", "START", StringUtils2.getStackTrace(e));
					}
				}
			}
		}

		return false;
	}

	/**
	 * The message names the storage kind: type 4 is USB with its label, type 3 an SD card,
	 * anything else internal storage. The path is passed as the second format argument. Touching
	 * outside the dialog does not cancel it.
	 */
	public static void showPermissionDialog(Activity activity, CallerInfo callerInfo, String path, VarargsPredicate listener)
	{
		AppLogger.debugTagged("DOC", "Attention…");

		MessageDialog md = new MessageDialog(activity, LocaleHelper.getString(R.string.attention),
			LocaleHelper.getStringFor(R.string.lollipop_permission_msg, LocaleHelper.currentLocale,
			new Object[] { ((callerInfo.type == 4) ? LocaleHelper.getStringFor(R.string.usb, LocaleHelper.currentLocale, new Object[] { " " + callerInfo.usbLabel }) : LocaleHelper.getString( (callerInfo.type == 3) ? R.string.sd_card : R.string.internal_storage)), path }), 0);
		md.okListener = new OkClickListener(listener, (byte) 0);

		md.setOnDismissListener(new DismissListener((byte) 0));
		md.setCanceledOnTouchOutside(false);
		md.setNegativeButton(R.string.cancel);

		md.showDialog(true);
	}

	/**
	 * Rebuilds treeDocs from the persisted read grants that have a saved path, then saves only
	 * those records. A saved record with no matching grant is therefore dropped from storage. If
	 * the platform reports no grants, the stored list is overwritten with an empty string.
	 */
	public static void restorePermissions()
	{
		try
		{
			if (!DeviceInfo.hasDocumentsApi())
				return;

			AppLogger.debugTagged("DOC", "Reset persisted permissions…");

			Map persistedUris = loadTreeUris();
			if (persistedUris.size() == 0)
			{
				AppLogger.debugTagged("DOC", "No permission saved.");
				return;
			}

			HashMap registeredUris = new HashMap();
			HashMap docs = new HashMap();

			List persistedPermissions = AppUtils4.resolver.getPersistedUriPermissions();
			if (persistedPermissions.size() == 0)
			{
				AppLogger.debugTagged("DOC", "There is not any persisted permission.");
			}

			for (Object obj : persistedPermissions)
			{
				UriPermission perm = (UriPermission)obj;
				if (perm == null)
				{
					AppLogger.debugTagged("DOC", "Null permission!!");
					continue;
				}

				// Only grants that include read access are kept.
				if (!perm.isReadPermission())
				{
					AppLogger.debugFormat("DOC", "IGNORED", "R:" + perm.isReadPermission() + "-W:" + perm.isWritePermission());
					continue;
				}

				Uri uri = perm.getUri();

				// Grants are matched through the hash of their root document Uri, the same key
				// format saveTreeUris writes.
				Uri newUri = LibUtils.getRootDocumentUri(uri);
				if (newUri == null)
				{
					AppLogger.debugTagged("DOC", "NULL URI");
					continue;
				}

				String uriStr = "" + newUri;
				String key = "" + StringUtils.hash(uriStr);
				String[] info = (String[]) persistedUris.get(key);

				String path = (info != null) ? info[0] : null;
				String name = (info != null && info.length > 1) ? info[1] : null;

				if (StringUtils2.isEmpty(path))
				{
					// No record matched, so when several users are supported the user-qualified
					// form of the Uri is tried.
					if (!DeviceInfo.hasStorageVolumeApi() || !UserManager.supportsMultipleUsers())
					{
						AppLogger.debugTagged("DOC", "NO PATH");
						continue;
					}

					String mid = uriStr.substring(10);

					int userId= -1;
					String tmpUri = "";
					while (path == null && userId <= 99)
					{
						tmpUri = "content://" + (userId + 1) + "%40" + mid;
						key = "" + StringUtils.hash(tmpUri);

						info = (String[]) persistedUris.get(key);

						path = (info != null) ? info[0] : null;
						name = (info != null && info.length > 1) ? info[1] : null;

						userId++;
					}

					if (StringUtils2.isEmpty(path))
					{
						AppLogger.debugTagged("DOC", "NO PATH");
						continue;
					}

					// Both Uris take the user prefix: the root document Uri from the tried string,
					// and the tree Uri as an encoded "userId@" authority.
					newUri = IoUtils.parseUri(tmpUri, false);
					uri = uri.buildUpon().encodedAuthority(userId + "@" + uri.getEncodedAuthority()).build();
				}

				// Without a saved name, the title comes from getVolumeInfo, with "SD card" as the
				// fallback.
				if (StringUtils2.isEmpty(name))
				{
					name = LocaleHelper.getString(R.string.sd_card);
					String[] volumeInfo = getVolumeInfo(newUri);
					if (volumeInfo != null)
						name = volumeInfo[1];
				}
				
				Context g = AppUtils4.appContext;
				// Roots are registered as directories with zero size and time. Two grants saved
				// under the same path leave the later one in docs.
				TreeDocument treeDoc = new TreeDocument(g, newUri, true, 0L, 0L, name);
				treeDoc.treeUri = uri;
				docs.put(path, treeDoc);

				registeredUris.put(key, new String[] { path, name });
			}
			// Clearing and refilling under one lock means lookups that lock treeDocs see either
			// the old or the new set, never an empty map in between.
			synchronized (treeDocs)
			{
				treeDocs.clear();
				putTreeDocs(docs);
			}
			
			saveTreeUris(registeredUris);
		}
		catch (Throwable e)
		{
			AppLogger.errorFormat("DOC", "PUP", StringUtils2.getStackTrace(e));
		}
	}

	/**
	 * Builds an entry that is always marked readable, writable and visible. The modification time
	 * is set only for files. The document Uri is cached under the path so later lookups skip
	 * resolution.
	 */
	public static FileEntry7 toFileEntry(String path, TreeDocument doc)
	{
		FileEntry7 item = FileEntry7.create(path, "", EncryptionChecker.localRoot, doc.directory);
		item.indexed = true;

		item.readable = true;
		item.writable = true;
		item.hidden = false;

		item.setDocSize(doc.docSize);
		
		if (!doc.directory)
		{
			item.setModified(doc.lastModified);
		}

		item.uri = doc.documentUri;
		cacheUri(item.uri, path);
		
		return item;	
	}

	/**
	 * Uses getDirectory where available, and otherwise the hidden getPath through reflection.
	 * "/mnt/media_rw/" is rewritten to "/storage/". Any failure, including an unmounted volume,
	 * gives null.
	 */
	public static String getVolumePath(StorageVolume volume)
	{
		try
		{
			String path;
			if (DeviceInfo.hasVolumeDirectoryApi())
			{
				File folder = volume.getDirectory();
				if (folder == null)
					throw new NullPointerException("Directory NULL. Volume not mounted!");
				
				path = "" + folder.getPath();
			}
			else
			{
				Method getPathMethod = volume.getClass().getDeclaredMethod("getPath");
				getPathMethod.setAccessible(true);

				path = "" + getPathMethod.invoke(volume);
			}

			return StringUtils2.normalizePath(path.replace("/mnt/media_rw/", "/storage/"), false);
		}
		catch (Throwable e)
		{
			AppLogger.debugFormat("DOC", "VOL_PATH", StringUtils2.getStackTrace(e));
		}
		return null;
	}

	/**
	 * Returns the volume path and a display title of a tree uri.
	 */
	public static String[] getVolumeInfo(Uri rootDocumentUri)
	{
		String uri;
		String uuid;
		try
		{
			uri = rootDocumentUri + "";
			int ind = uri.indexOf("/tree/");
			if (ind < 0)
				return null;

			// The decoded text after "/tree/" serves as the document id, e.g. "primary:Download"
			// or "ABCD-1234:".
			uuid = IoUtils.decode(uri.substring(ind + 6));
		}
		catch (Throwable e)
		{
			AppLogger.errorTagged("DOC", rootDocumentUri + " > " + StringUtils2.getStackTrace(e));
			return null;
		}

		String title = "";
		String diskType = null;
		try
		{
			Uri normalUri = IoUtils.parseUri(uuid);

			String dispName = null;

			// Not queried on the main thread
			if (Looper.myLooper() != Looper.getMainLooper())
			{
				Context g = AppUtils4.appContext;
				if (DeviceInfo.hasTreeApi() && rootDocumentUri != null)
				{
					Cursor cursor = null;
					try
					{
						cursor = IoUtils.query(g.getContentResolver(), rootDocumentUri, new String[] { Document.COLUMN_DISPLAY_NAME }, null, null, null, 0, null);
						if (cursor != null && cursor.moveToFirst())
						{
							dispName = cursor.getString(0);
						}
					}
					catch (Throwable e)
					{
						dispName = null;
					}
					finally
					{
						IoUtils.closeQuietly(cursor);
						cursor = null;
					}
				}
			}

			// A display name of three characters or fewer is ignored.
			if (!StringUtils2.isEmpty(dispName) && dispName.length() > 3)
				title = dispName;
			
			if (StringUtils2.isEmpty(title))
			{
				title = StringUtils2.getFileName(normalUri.getPath(), false, false);
			}

			if (StringUtils2.isEmpty(title) && uri.startsWith("content://com.android."))
			{
				title = (normalUri.getScheme()).toUpperCase(Locale.ROOT);
			}
	
			if (!StringUtils2.isEmpty(title))
			{
				// With no colon, ind_ is -1 and substring(0) leaves the title unchanged. With a
				// colon before the end, the text after it is kept. A nine-character result with
				// '-' at index 4 becomes diskType.
				int ind_ = title.indexOf(':');
				if (ind_ != title.length() - 1)
				{
					title = title.substring(ind_ + 1);
					if (title.length() == 9 && title.charAt(4) == '-')
					{
						diskType = title;
					}
				}
				else
				{
					// A trailing colon keeps the text before it. For example, "1A2B-3C4D:" has its
					// colon at index 9, so diskType and title both become "1A2B-3C4D".
					if (ind_ == 9 && title.charAt(4) == '-')
					{
						diskType = title.substring(0, 9);
					}
	
					title = title.substring(0, ind_);
				}
			}

			try
			{
				title = StringUtils2.capitalizeWords(title);

				// Certain provider authorities get fixed titles or prefixes.
				if (uri.startsWith("content://com.termux."))
				{
					title = "Termux " + title;
				}
				else if (uri.startsWith("content://com.paragon_software."))
				{
					title = "Paragon USB";
				}
				else if (uri.startsWith("content://ru.zdevs.zugate.usbgate"))
				{
					title = "ZUGate USB";
				}
				else if (!uri.startsWith("content://com.android.") && !uri.startsWith("content://com.fenbemex"))
				{
					// Other third-party authorities are prefixed with their last segment,
					// uppercased, when that segment has at least three characters. For example,
					// "a.b.provider" gives "PROVIDER", while "x.y.io" keeps the whole "X.Y.IO".
					String auth = rootDocumentUri.getHost();
					int dot = auth.lastIndexOf('.');
					auth = (dot > 0 && dot < auth.length() - 3) ? auth.substring(dot + 1) : auth;
					auth = auth.toUpperCase(Locale.ROOT);

					title = StringUtils2.isEmpty(title) ? auth : auth + "." + StringUtils2.capitalizeWords(title);
				}
			}
			catch (Throwable e)
			{
				title = "UNKNOWN";
			}
		}
		catch (Throwable e)
		{
			diskType = null;
			title = "UNKNOWN";
		}

		try
		{
			String actualUUID;	
			// Primary trees map under the primary storage path. For example, "primary:Download"
			// becomes storage path + "/Download". Any other tree maps to "/storage/" plus diskType
			// or the shortened uuid.
			if (uri.startsWith("content://com.android.externalstorage.documents/tree/primary%3A"))
				actualUUID = StringUtils2.joinPath(ItemUtils.getStoragePath(), uuid.substring(uuid.lastIndexOf("primary:") + 8));
			else
				actualUUID = "/storage/" + ((diskType != null) ? diskType : ((uuid.length() > 0) ? StringUtils2.shortUuid(uuid) : uuid));
			
			return new String[] { actualUUID, title };
		}
		catch (Throwable e)
		{
			AppLogger.errorTagged("DOC", rootDocumentUri + " > " + StringUtils2.getStackTrace(e));
		}
		return null;
	}
	
	/**
	 * Parses the stored "key:path*name|…" records into a map sorted by key. The name follows the
	 * last '*' and is null when no '*' is present. An entry that fails to parse is skipped
	 * silently.
	 */
	public static TreeMap loadTreeUris()
	{
		TreeMap uris = new TreeMap();
		String info = AppImpl.storage.getString("DOC_TREE_URIS", "");

		// Has Data
		if (!StringUtils2.isEmpty(info))
		{
			String[] arr = StringUtils2.splitCached(info, 0, "\\|");

			for (String st : arr)
			{
				if (!StringUtils2.isEmpty(st))
				{
					try
					{
						List pair = StringUtils2.splitToList(':', 0, 2, st);
						String key = (String) (pair.get(0));
						String value = (String) (pair.get(1));

						int ind = value.lastIndexOf('*');
						String name = null;
						if (ind != -1)
						{
							name = value.substring(ind + 1);
							value = value.substring(0, ind);
						}

						uris.put(key, new String[] { StringUtils2.normalizePath(value, false), name });
					}
					catch (Throwable e)
					{}
				}
			}
		}

		return uris;
	}

	/**
	 * Writes the format loadTreeUris reads, e.g. key "123", path "/storage/ABCD", name "SD" gives
	 * "123:/storage/ABCD*SD|". Entries with a null or empty array are left out, and "*name"
	 * appears only for a non-empty name.
	 */
	public static void saveTreeUris(AbstractMap uris)
	{
		StringBuilder sb = new StringBuilder();

		for (Object obj : uris.keySet())
		{
			String key = (String) (obj);
			String[] data = (String[]) uris.get(key);
			if (data == null || data.length == 0)
				continue;

			sb.append(key); // uri key
			sb.append(":");
			sb.append(data[0]); // path
			if (data.length > 1 && !StringUtils2.isEmpty(data[1]))
			{
				sb.append("*");
				sb.append(data[1]); // name
			}

			sb.append("|");
		}

		AppImpl.storage.putString("DOC_TREE_URIS", sb.toString());
	}

	public static void cacheUri(Uri docUri, String path)
	{
		synchronized (uriCache)
		{
			uriCache.put(path, docUri);
		}
	}

	/**
	 * Trimming happens on lookup, not on insert. Above 7000 entries, it keeps the 6501
	 * earliest-inserted paths and removes every later one.
	 */
	public static Uri getCachedUri(String path)
	{
		synchronized (uriCache)
		{
			if (uriCache.size() > 7000)
			{
				int i = 0;
				Iterator iterator = uriCache.keySet().iterator();
				while (iterator.hasNext())
				{
					iterator.next();
					if (i > 6500)
					{
						iterator.remove();
					}
					i++;
				}
			}

			return (Uri) uriCache.get(path);
		}
	}

	public static void putTreeDocs(HashMap docs)
	{
		synchronized (treeDocs)
		{
			treeDocs.putAll(docs);
		}
	}

	/**
	 * Returns the live shared map; the lock covers only the return, not the caller's later use.
	 */
	public static HashMap getTreeDocs()
	{
		synchronized (treeDocs)
		{
			return treeDocs;
		}
	}

	/**
	 * Removes every treeDocs root that contains path; uriCache is left untouched.
	 */
	public static void removeCachedUris(String path)
	{
		synchronized (treeDocs)
		{
			Iterator iterator = treeDocs.keySet().iterator();
			while (iterator.hasNext())
			{
				String st = (String)iterator.next();
				if (VolumeRegistry.isUnderPath(path, st))
				{
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Resolves the caller's volume from callerInfo when the paths are equal, and otherwise through
	 * the registry. Every failure, including the checked exception thrown for an unknown volume,
	 * propagates unchecked through sneakyThrow.
	 */
	public static Uri resolveTreeUri(String path, boolean canShowDialog, final CallerInfo callerInfo)
	{
		try
		{
			CallerInfo info = (callerInfo != null && path.equals(callerInfo.path)) ? callerInfo : AppImpl.volumeRegistry.getVolume(path);
			if (info == null)
			{
				AppLogger.errorTagged("DOC", "The path doesn't belong to any storage: " + path);
				throw new Exception();
			}

			String treeDocPath = null;
			TreeDocument treeDocument = null;
			synchronized (treeDocs)
			{
				// HashMap order decides the result: the last matching key seen wins, which need
				// not be the deepest root.
				for (String key : (Set<String>) treeDocs.keySet())
				{
					if (VolumeRegistry.isUnderPath(path, key))
					{
						treeDocPath = key;
						treeDocument = (TreeDocument) treeDocs.get(key);
					}
				}
			}

			// No grant covers this path. Each branch below ends in
			// LollipopStorageAccessDeniedException; a dialog, if one is posted, runs later on the
			// UI thread.
			if (StringUtils2.isEmpty(treeDocPath))
			{
				removeCachedUris(path);

				if (!canShowDialog || AppUtils4.mainActivity == null)
				{
					throw new LollipopStorageAccessDeniedException();
				}

				if (DeviceInfo.hasVolumeDirectoryApi())
				{
					// True only for the exact Android/data or Android/obb folder of the volume,
					// not for paths below them.
					boolean androidOnly = path.equals(info.path + "/Android/data") || path.equals(info.path + "/Android/obb");

					if (DeviceInfo.isDataTreeBlocked())
					{
						if (androidOnly)
						{
							ThreadUtils.requestDataAccess(((AppUtils4.mainActivity != null) ? AppUtils4.mainActivity : null));
						}

						throw new LollipopStorageAccessDeniedException();
					}
					else if (DeviceInfo.isDataTreeRestricted() && androidOnly || path.startsWith(info.path + "/Android/data/com.fenbemex"))
					{
						throw new LollipopStorageAccessDeniedException();
					}
					else if ("no".equalsIgnoreCase(AppImpl.storage.getString("DOC_PERM_REM_KEY", "")))
					{
						AppLogger.errorTagged("DOC", "Issue with ACTION_OPEN_DOCUMENT_TREE!");
						throw new LollipopStorageAccessDeniedException();
					}

					// Once the app is ready, only paths under Android/data or Android/obb, or USB
					// volumes (type 4), go on to the dialog.
					if (AppUtils4.ready)
					{
						if (!VolumeRegistry.isUnderPath(path, info.path + "/Android/data")
							&& !VolumeRegistry.isUnderPath(path, info.path + "/Android/obb")
							&& info.type != 4)
						{
							throw new LollipopStorageAccessDeniedException();
						}
					}
				}

				final BaseActivity activity = (AppUtils4.mainActivity != null) ? AppUtils4.mainActivity : null;

				// A volume rooted at "/" never gets the dialog.
				if (!"/".equals(info.path))
				{
					if (!dialogShowing.get() && !BaseActivity.permissionRequested && activity != null
						&& !activity.isFinishing() && !activity.paused)
					{
						dialogShowing.set(true);
						AppLogger.debugTagged("DOC", "Show permission dialog…");

						try
						{
							activity.runOnUiThread(new ActionRunnable3(info, activity, path, (byte) 1));
						}
						catch (Throwable e)
						{
							AppLogger.errorFormat("DOC", "RUN", StringUtils2.getStackTrace(e));
						}
					}
				}

				throw new LollipopStorageAccessDeniedException();
			}

			Uri treeUri;

			if (treeDocument == null)
			{
				StringBuilder sb = new StringBuilder();

				synchronized (treeDocs)
				{
					for (String temp : (Set<String>) treeDocs.keySet())
					{
						sb.append("\n");
						sb.append(temp);
					}
				}

				AppLogger.debugTagged("DOC", path + ":" + sb);
				AppLogger.errorDefault("Tree Doc Null!");
				return null;
			}
			else if (path.equals(treeDocPath))
			{
				treeUri = treeDocument.documentUri;
			}
			else
			{
				// Child Uris are built without a query: a separator is added unless the root
				// already ends in an encoded ':' or '/'. For example, root "…primary%3A" with
				// relative "Download/a b.txt" gives "…primary%3ADownload%2Fa%20b.txt".
				String baseUri = treeDocument.documentUri.toString();

				if (!baseUri.endsWith("%3A") && !baseUri.endsWith("%2F"))
					baseUri = baseUri + "%2F";

				Uri fileUri = Uri.parse(baseUri + Uri.encode(path.substring(treeDocPath.length() + 1)));

				treeUri = fileUri;

				cacheUri(treeUri, path);
			}
			
			return treeUri;
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns null on any failure. isPermissionIssue is set only when the failure is a missing
	 * grant, which lets callers tell a denied path from a missing one.
	 */
	public static TreeDocument resolveDocument(String path, boolean canShowDialog, CallerInfo callerInfo, AtomicBoolean isPermissionIssue)
	{
		try
		{
			// First try cached directly
			TreeDocument cachedDoc = findDocument(getCachedUri(path));
			if (cachedDoc != null)
				return cachedDoc;

			Uri treeUri = resolveTreeUri(path, canShowDialog, callerInfo);
			
			try
			{
				return findDocument(treeUri);
			}
			catch (Throwable e)
			{
				// Only a SecurityException with dialogs allowed earns a single retry after
				// reloading grants.
				if (!canShowDialog || !(e instanceof SecurityException))
					throw e;

				AppLogger.debugTagged("DOC", "Access permissions are probably cleared. Trying again…");

				restorePermissions();

				// Try again!
				treeUri = resolveTreeUri(path, true, callerInfo);
				return findDocument(treeUri);
			}
		}
		catch (Throwable e)
		{
			if (isPermissionIssue != null && e instanceof LollipopStorageAccessDeniedException)
				isPermissionIssue.set(true);

			return null;
		}
	}

	/**
	 * A SecurityException is rethrown so that resolveDocument can reload grants. Any other failure
	 * is logged and gives null.
	 */
	public static TreeDocument findDocument(Uri uri)
	{
		try
		{
			return LibUtils.queryDocument(AppUtils4.appContext, uri, true);
		}
		catch (Throwable e)
		{
			if (e instanceof SecurityException)
				throw (SecurityException)e;

			AppLogger.warnFormat("DOC", "EXISTS2", StringUtils2.describeMessage(e));
			return null;
		}
	}

	public static boolean exists(String path)
	{
		try
		{
			// App-data paths report ShizukuManager.isPermissionGranted rather than querying a
			// document.
			if (isAppDataPath(path))
			{
				return ShizukuManager.isPermissionGranted(path);
			}

			Uri cachedUri = getCachedUri(path);
			if (cachedUri != null)
				return LibUtils.documentExists(AppUtils4.appContext, cachedUri);

			Uri treeUri;
			try
			{
				treeUri = resolveTreeUri(path, false, null);
			}
			catch (Throwable e)
			{
				// A missing grant falls back to java.io.File. Any other failure makes the outer
				// catch return false.
				if (!(e instanceof LollipopStorageAccessDeniedException))
					throw e;

				// Use standard API
				return new File(path).exists();
			}

			return LibUtils.documentExists(AppUtils4.appContext, treeUri);
		}
		catch (Throwable e)
		{}

		return false;
	}

	/**
	 * Lists the children of parentPath through the documents provider and returns the first entry
	 * that filter accepts, or null. It throws NotExistsException when no Uri is found and
	 * PermissionDeniedException when the lookup reported a missing grant. The parent Uri is looked
	 * up in uriCache first.
	 */
	public static FileEntry7 findChild(String parentPath, QueryContext filter, final CallerInfo callerInfo)
		throws NotExistsException, PermissionDeniedException
	{
		final TypeProbe fileTypeResolver = (TypeProbe) filter.probe;

		if (isAppDataPath(parentPath))
		{
			return ShizukuManager.execBlocking(parentPath, filter, callerInfo);
		}

		Uri treeUri = getCachedUri(parentPath);
		if (treeUri == null)
		{
			final AtomicBoolean isPermsIssue = new AtomicBoolean(false);
			TreeDocument doc = resolveDocument(parentPath, fileTypeResolver.canShowDialog(), callerInfo, isPermsIssue);
			if (doc != null)
				treeUri = doc.documentUri;
			else if (isPermsIssue.get())
				throw new PermissionDeniedException();
		}

		if (treeUri == null)
		{
			throw new NotExistsException();
		}

		Thread currThread = Thread.currentThread();
		Context appCon = AppUtils4.appContext;
		
		TreeDocument targetDoc = null;
		boolean androidOnly = callerInfo != null 
				&& (parentPath.equals(callerInfo.path + "/Android/data") 
				|| parentPath.equals(callerInfo.path + "/Android/obb"));
		Set existingFolders = null;
	
		if (DeviceInfo.hasTreeApi())
		{
			Cursor cursor = null;
		
			try 
			{
				cursor = appCon.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, DocumentsContract.getDocumentId(treeUri)), 
					DeviceInfo.hasTreeApi() ? DocProvider.childDocumentProjection : null, null, null, null); 
	
				// The columns are read by position from DocProvider.childDocumentProjection: id,
				// MIME type, modified time, size, then name. The scan stops early if the current
				// thread is cancelled.
				while (cursor != null && cursor.moveToNext())
				{
					if (ThreadUtils.isCancelled(currThread))
						break;
	
					Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, cursor.getString(0));
					String mime = cursor.getString(1);
					boolean isDir = Document.MIME_TYPE_DIR.equals(mime);
					long lastModified = cursor.getLong(2);
					long docSize = cursor.getLong(3);
					String fileName = cursor.getString(4);
	
					TreeDocument childDoc = new TreeDocument(appCon, docUri, isDir, lastModified, docSize, fileName);
	
					String fileName2 = childDoc.displayName;
					// On SDKs that are new but not latest, children of the exact Android/data or
					// obb folder whose names are package keys are marked as directories.
					if (!DeviceInfo.isLatestSdk() && DeviceInfo.isNewSdk() && androidOnly)
					{
						existingFolders = PackageHelper.getApplicationInfoMap().keySet();
					}
					if (existingFolders != null && existingFolders.contains(fileName2))
					{
						childDoc.directory = true;
					}
	
					// The type probe rejects a child before an entry is built for it or cached.
					if (fileTypeResolver.hasFilter() && !fileTypeResolver.accepts(fileName2, childDoc.directory))
						continue;
					
					FileEntry7 childItem = toFileEntry(StringUtils2.joinPath(parentPath, fileName2), childDoc);
					childItem.rootPath = (callerInfo != null) ? callerInfo.path : null;
	
					if (filter.accept(childItem))
					{
						targetDoc = childDoc;
						break;
					}
				}
			}
			catch (Throwable e)
			{}
			finally
			{
				IoUtils.closeQuietly(cursor);
				cursor = null;
			}
		}

		if (targetDoc == null)
			return null;

		return toFileEntry(StringBuilders.of(parentPath, "/").append(targetDoc.displayName).toString(), targetDoc);
	}

	/**
	 * Returns an entry for an app-data path through the Shizuku service, a directory entry for a
	 * path that createVolume accepts, or the resolved document. Otherwise it returns null.
	 */
	public static FileEntry7 getFileEntry(String path, boolean canShowDialog)
	{
		if (isAppDataPath(path))
		{
			if (ShizukuManager.isServiceReady())
			{
				IUserService shizukuService = ShizukuManager.service;
				if (shizukuService != null)
				{
					ParcelState state = new ParcelState();
					try
					{
						ParcelableRecord record = shizukuService.lookupEntry(path, state);
						if (record != null)
						{
							return ShizukuManager.toRemoteProcess(record, StringUtils2.joinPath(StringUtils2.getParentPath(path), record.title));
						}
					}
					catch (Throwable e)
					{
						AppLogger.debugTagged("SHIZUKU", StringUtils2.getStackTrace(e));
						// A remote failure drops the stored service reference.
						if (e instanceof RemoteException || e.getCause() instanceof RemoteException)
							ShizukuManager.service = null;
					}
				}
			}
	
			return null;
		}

		if (AppImpl.volumeRegistry.createVolume(path, false) != null)
			return FileEntry7.create(path, "", EncryptionChecker.localRoot, true);

		TreeDocument treeDoc = resolveDocument(path, canShowDialog, null, null);
		if (treeDoc != null)
			return toFileEntry(path, treeDoc);

		return null;
	}

	/**
	 * Renames the document at parent's own path to displayName and returns an entry for the
	 * renamed document beside it. App-data paths are handed to ShizukuManager.execSimple with the
	 * old and new paths.
	 */
	public static FileEntry7 resolveChild(FileEntry7 parent, String displayName)
	{
		if (isAppDataPath(parent.path))
		{
			return ShizukuManager.execSimple(parent.path, StringUtils2.joinPath(StringUtils2.getParentPath(parent.path), displayName));
		}
		
		TreeDocument parentDoc = parent.uri != null ? findDocument(parent.uri) : null;
		if (parentDoc == null)
		{
			parentDoc = resolveDocument(parent.path, true, null, null);
		}

		if (parentDoc != null && parentDoc.rename(displayName))
			return toFileEntry(StringUtils2.joinPath(parent.getParentPath(), parentDoc.displayName), parentDoc);

		return null;
	}

	public static TreeDocument createFile(Uri parentNormalUri, String path)
	{
		String fileName = StringUtils2.getFileName(path, false, false);
		String mimeType = "application/*";

		String extension = StringUtils2.getExtension(fileName);
		if (!StringUtils2.isEmpty(extension))
		{
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
			if (StringUtils2.isEmpty(mimeType))
			{
				mimeType = "application/*";
			}
		}

		TreeDocument doc = null;
		try
		{
			doc = LibUtils.createDocument(AppUtils4.appContext, parentNormalUri, mimeType, fileName.trim());
		}
		catch (Throwable e)
		{
			// Only a NullPointerException leads to looking the path up. Any other failure returns
			// null.
			if (e instanceof NullPointerException)
				doc = resolveDocument(path, true, null, null);
		}

		if (doc == null)
			AppLogger.errorFormat("DOC", "CREATE_FILE", "Couldn't create doc!");

		return doc;	
	}
	
	public static ParcelFileDescriptor openParcelFd(String path, String modeFor, CancellationSignal signal, boolean canShowDialog)
		throws Exception
	{
		boolean readOnly = "r".equalsIgnoreCase(modeFor);
		boolean isRestricted = false;

		// Samsung workaround
		if (DeviceInfo.isLatestSdk())
		{
			Boolean isSamsung = DeviceUtils.cached;
			if (isSamsung == null)
			{
				isSamsung = ("" + Build.DEVICE).contains("samsung") || DeviceUtils.getDeviceName().toLowerCase(Locale.US).contains("samsung");
				DeviceUtils.cached = isSamsung;
			}

			if (isSamsung)
			{
				isRestricted = !VolumeRegistry.isUnderPath(path, ItemUtils.getStoragePath());
			}
		}

		// Paths under SdFileSystem.rootPath are opened directly: directories read-only, files
		// read-write whatever modeFor is.
		if (VolumeRegistry.isUnderPath(path, SdFileSystem.rootPath()))
		{
			File file = new File(path);
			if (file.isDirectory())
			{
				if (isRestricted)
					throw new Exception();

				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			}
			
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
		}
		
		if (DeviceInfo.hasDocumentsApi())
		{
			TreeDocument treeDoc = resolveDocument(path, canShowDialog, null, null);
			if (treeDoc == null)
			{
				// A missing file is created first, unless only reading
				if (readOnly)
				{
					throw new FileNotFoundException();
				}

				TreeDocument treeDoc2 = resolveDocument(StringUtils2.getParentPath(path), canShowDialog, null, null);				
				if (treeDoc2 != null)
				{
					treeDoc = createFile(treeDoc2.documentUri, path);
				}
				else
				{
					AppLogger.debugTagged("DOC", "Parent Doc NULL!! --> " + path);
				}
			}

			// Restricted paths throw a plain Exception on new SDKs, or for directories.
			if (isRestricted && treeDoc != null && (DeviceInfo.isNewSdk() || treeDoc.directory))
			{
				throw new Exception();
			}

			if (treeDoc != null)
				return AppUtils4.resolver.openFileDescriptor(treeDoc.documentUri, modeFor, signal);		
		}

		// Reached when the documents API is missing or no document could be found or created.
		return null;
	}

	/**
	 * Requires a live Shizuku binder and a path under "/storage/" that contains, or ends with,
	 * Android/data or Android/obb.
	 */
	public static boolean isAppDataPath(String mountPoint) 
	{
		return ShizukuManager.isBinderAlive() 
			&& mountPoint.startsWith("/storage/") 
			&& (mountPoint.contains("/Android/data/") 
			|| mountPoint.contains("/Android/obb/") 
			|| mountPoint.endsWith("/Android/data") 
			|| mountPoint.endsWith("/Android/obb"));
	}

	public static boolean deleteFile(FileEntry7 item)
	{
		if (isAppDataPath(item.path))
		{
			// App-data paths return ShizukuManager.hasPermission for the path.
			return ShizukuManager.hasPermission(item.path);
		}

		// Uri sources, in order: the entry's own Uri, then uriCache, then full resolution.
		Uri docUri = item.uri != null ? item.uri : getCachedUri(item.path);

		if (docUri == null)
		{
			TreeDocument document = (item.uri != null) ? findDocument(item.uri) : null;
			if (document == null)
			{
				document = resolveDocument(item.path, true, null, null);
			}

			if (document == null)
			{
				AppLogger.debugTagged("DOC", "DOC null!!");
				return false;
			}
			
			docUri = document.documentUri;
		}

		Context context = AppUtils4.appContext;

		boolean deleted = false;

		if (DeviceInfo.hasDocumentsApi())
		{
			try
			{
				deleted = DocumentsContract.deleteDocument(context.getContentResolver(), docUri);
			}
			catch (Throwable e)
			{
				deleted = false;
			}
		}

		// The cached Uri is removed only after a successful delete.
		if (deleted)
		{
			synchronized (uriCache)
			{
				uriCache.remove(item.path);
			}
			
		}
		else
			AppLogger.debugTagged("DOC", "Not deleted!");

		return deleted;
	}

	/**
	 * Returns false when no media row is found for the path. Otherwise it updates media_type and
	 * deletes the row, and the result is whether the file is gone from disk. Update or delete
	 * failures are only logged.
	 */
	public static boolean removeMediaEntry(FileEntry7 item) 
	{
		String path = item.path;
		Uri uri = FileStateTracker.findMediaId(item.category, path);
		if (uri == null)
			return false;

		try 
		{
			if (DeviceInfo.hasMediaTypeUpdate()) 
			{
				ContentValues values = new ContentValues();
				values.put("media_type", Integer.valueOf(1));
			
				AppUtils4.resolver.update(uri, values, null, null);			
				AppUtils4.resolver.delete(uri, null, null);
			}
		}
		catch (Throwable e)
		{
			AppLogger.errorTagged("MediaHelper", StringUtils2.getStackTrace(e));
		}

		return !new File(path).exists();
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original throwable propagates unchanged.
		// Inferring T as RuntimeException at "throw sneakyThrow(e)" lets resolveTreeUri avoid a
		// throws clause.
		throw (T) thrown;
	}
}
