/*
 * Serves the app's storage roots and files to the system documents UI. Provider calls are
 * forwarded to a DocSource when one exists, while this class keeps the root table that turns
 * document ids back into files. A document id is a root id ending in ':' followed by a path
 * relative to that root; resolveDocument and resolvePath split such ids, and findDocument maps the
 * root part through rootsById. queryRoots rebuilds that table and addRootRow writes each root into
 * it, and findDocument calls queryRoots on a miss, so lookups work before any client has listed
 * the roots.
 */
package com.fenbemex.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.util.SparseIntArray;

import com.fenbemex.AppImpl;

import exceptions.NotSupportedException;

import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import libs.FileUrlCheck;
import com.fenbemex.beta.R;
import libs.IconRes;
import libs.QueryRequest;
import libs.RowBuilders;
import libs.LocaleHelper;
import libs.IoUtils;
import libs.StringBuilders;
import libs.SdFileSystem;
import libs.HashUtils;
import libs.DigestAlgorithm;
import libs.DocProviderTask;
import libs.FileEntry7;
import libs.DisplayUtils;
import libs.RootLoadCallback;
import libs.StringUtils;
import libs.DeviceInfo;
import libs.ListCursor;
import libs.AppUtils2;
import libs.CallerInfo;
import libs.VolumeRegistry;
import libs.StringUtils2;
import libs.AppLogger;
import libs.DocSource;
import libs.ErrorReporter2;
import libs.FileTypeIcons;
import libs.AbstractFileSystem;
import libs.EncryptionChecker;
import libs.AppUtils4;

/**
 * Exposes the app's storage through the documents API by forwarding every provider call to a
 * DocSource. Below Lollipop there is no bridge, so each override returns null, 0 or
 * does nothing.
 */
public class DocProvider extends ContentProvider
{
	/**
	 * The package name plus ".doc"; rootsUri below is derived from it.
	 */
	public static final String authority = AppUtils4.packageName() + ".doc";
	/**
	 * Column order for root rows; queryRoots substitutes it when the caller passes no projection.
	 */
	public static final String[] rootProjection = new String[] { Root.COLUMN_ROOT_ID, Root.COLUMN_MIME_TYPES, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY, Root.COLUMN_DOCUMENT_ID,
			Root.COLUMN_AVAILABLE_BYTES };

	/**
	 * Default projection for document rows; the six-argument query substitutes it for a null
	 * projection.
	 */
	public static final String[] documentProjection = new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS,
			Document.COLUMN_SIZE };
	public static final String[] childDocumentProjection = new String[] { Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE,
			Document.COLUMN_DISPLAY_NAME };
	/**
	 * Root cursors register for this Uri, so a change notification on it (see notifyUri) makes
	 * clients re-query the roots.
	 */
	public static final Uri rootsUri = DocumentsContract.buildRootsUri(authority);

	/**
	 * Read once when the provider is constructed; queryRoots and loadRoots both work from this
	 * value, so this instance does not see a later change of home folder.
	 */
	public final String homePath = AppImpl.storage.getHomeFolder();
	/**
	 * Maps each root id, and the four-character shortHash alias of that id, to the same root
	 * entry. Every access synchronizes on the map itself, because queryRoots may rebuild it while
	 * findDocument is reading.
	 */
	public final LinkedHashMap<String, FileEntry7> rootsById = new LinkedHashMap<String, FileEntry7>();
	/**
	 * Set once in the constructor, so the null checks in the overrides give the same answer for
	 * the provider's whole life.
	 */
	public final DocSource delegate;

	public DocProvider()
	{
		delegate = DeviceInfo.atLeastLollipop() ? new DocSource(this) : null;
	}

	@Override
	public final void attachInfo(Context context, ProviderInfo info)
	{
		// The base provider gets its context and info even without a delegate; the delegate then
		// receives the same values.
		super.attachInfo(context, info);
		if (delegate == null)
		{
			return;
		}
		delegate.attachInfo(context, info);
	}

	@Override
	public final Bundle call(String arg0, String arg1, String arg2, Bundle arg3)
	{
		if (delegate == null)
		{
			return null;
		}
		// The four-argument call is forwarded only on Q and later; older releases get null even
		// when a delegate exists.
		return DeviceInfo.atLeastQ() ? delegate.call(arg0, arg1, arg2, arg3) : null;
	}

	@Override
	public final Uri canonicalize(Uri url)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.canonicalize(url);
	}

	@Override
	public final int delete(Uri docId, String selection, String[] selectionArgs)
	{
		if (delegate == null)
		{
			return 0;
		}
		return delegate.delete(docId, selection, selectionArgs);
	}

	@Override
	public final String[] getStreamTypes(Uri uri, String mimeTypeFilter)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.getStreamTypes(uri, mimeTypeFilter);
	}

	@Override
	public final String getType(Uri uri)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.getType(uri);
	}

	@Override
	public final String getTypeAnonymous(Uri uri)
	{
		if (delegate == null)
		{
			return null;
		}
		// Forwarded only on R and later.
		return DeviceInfo.atLeastR() ? delegate.getTypeAnonymous(uri) : null;
	}

	@Override
	public final Uri insert(Uri docId, ContentValues values)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.insert(docId, values);
	}

	@Override
	public final void onCallingPackageChanged()
	{
		if (delegate == null)
		{
			return;
		}
		// addRootRow checks the same capability when choosing root flags.
		if (DeviceInfo.supportsCallingPackageChange())
		{
			delegate.onCallingPackageChanged();
		}
	}

	@Override
	public final boolean onCreate()
	{
		// No setup is done here: the delegate is built in the constructor and configured in
		// attachInfo, and the root table fills lazily on the first queryRoots or findDocument.
		return true;
	}

	@Override
	public final AssetFileDescriptor openAssetFile(Uri documentUri, String mode) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openAssetFile(documentUri, mode);
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri documentUri, String mode) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openFile(documentUri, mode);
	}

	@Override
	public final ParcelFileDescriptor openPipeHelper(Uri docId, String mimeType, Bundle opts, Object args, ContentProvider.PipeDataWriter writer) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openPipeHelper(docId, mimeType, opts, args, writer);
	}

	@Override
	public final AssetFileDescriptor openTypedAssetFile(Uri arg0, String arg1, Bundle arg2) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openTypedAssetFile(arg0, arg1, arg2);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, Bundle arg2, CancellationSignal signal)
	{
		if (delegate == null)
		{
			return null;
		}
		// With a delegate but below Oreo, the Bundle form of query throws instead of returning
		// null, so callers on those releases must use the string-selection forms.
		if (!DeviceInfo.atLeastOreo())
		{
			throw new UnsupportedOperationException(new NotSupportedException());
		}
		return delegate.query(uri, projection, arg2, signal);
	}

	@Override
	public final Uri uncanonicalize(Uri url)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.uncanonicalize(url);
	}

	@Override
	public final int update(Uri docId, ContentValues values, String selection, String[] selectionArgs)
	{
		if (delegate == null)
		{
			return 0;
		}
		return delegate.update(docId, values, selection, selectionArgs);
	}

	@Override
	public final AssetFileDescriptor openAssetFile(Uri documentUri, String mode, CancellationSignal signal) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openAssetFile(documentUri, mode, signal);
	}

	@Override
	public final ParcelFileDescriptor openFile(Uri documentId, String mode, CancellationSignal signal) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openFile(documentId, mode, signal);
	}

	@Override
	public final AssetFileDescriptor openTypedAssetFile(Uri arg0, String arg1, Bundle arg2, CancellationSignal arg3) throws FileNotFoundException
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.openTypedAssetFile(arg0, arg1, arg2, arg3);
	}

	@Override
	public final Bundle call(String arg0, String arg1, Bundle arg2)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.call(arg0, arg1, arg2);
	}

	@Override
	public final Cursor query(Uri uri, String[] arg1, String arg2, String[] arg3, String arg4)
	{
		if (delegate == null)
		{
			return null;
		}
		return delegate.query(uri, arg1, arg2, arg3, arg4);
	}

	@Override
	public final Cursor query(Uri uri, String[] projection, String selection, String[] arg3, String arg4, CancellationSignal signal)
	{
		// The base ContentProvider implementation then calls the five-argument query, which
		// forwards to the delegate, so the cancellation signal is not passed on.
		if (projection == null)
		{
			projection = documentProjection;
		}
		return super.query(uri, projection, selection, arg3, arg4, signal);
	}

	/**
	 * Appends one document row for file under the given docId. Flags start from a base that grows
	 * on each newer release and then get per-file bits. On a Q device the base is 0x40 | 0x580 |
	 * 0x1800 | 0x4000 = 0x5DC0, so a plain file gets 0x5DC4 and a directory 0x5DD4. A writable
	 * directory that is not an archive root also adds 0x8, giving 0x5DDC.
	 */
	public static void addDocumentRow(String docId, ListCursor result, FileEntry7 file)
	{
		MatrixCursor.RowBuilder row = result.newRow();
		RowBuilders.setDocumentId(row, docId);
		RowBuilders.writeDisplayName(row, file.getName());
		RowBuilders.writeLastModified(row, file.lastModified);
		// Directories get the directory type whatever getMimeType returns; files with an empty
		// type fall back to application/octet-stream.
		RowBuilders.writeMimeType(row, file.isDirectory ? "vnd.android.document/directory" : StringUtils2.isEmpty(file.getMimeType()) ? "application/octet-stream" : file.getMimeType());
		RowBuilders.writeSize(row, file.size);
		int flags = 0;
		if (DeviceInfo.atLeastLollipop())
		{
			flags = 0x40;
		}
		if (DeviceInfo.atLeastNougat())
		{
			flags |= 0x580;
		}
		if (DeviceInfo.atLeastOreo())
		{
			flags |= 0x1800;
		}
		if (DeviceInfo.atLeastQ())
		{
			flags |= 0x4000;
		}
		int rowFlags = flags | 0x4;
		if (file.isDirectory)
		{
			rowFlags = flags | 0x14;
		}
		if (file.isWritable)
		{
			boolean isArchiveRoot = file.isArchive() && FileUrlCheck.isArchivePath(file.getPath());
			// Writable directories get 0x8, while writable files and writable archive roots get
			// 0x2 instead.
			rowFlags |= file.isDirectory && !isArchiveRoot ? 0x8 : 0x2;
		}
		RowBuilders.setFlags(row, rowFlags);

		// icon looked up by the hash of the lower-cased extension
		FileTypeIcons icons = AppImpl.fileTypeRegistry;
		String extension = file.extension;
		int icon;
		if (!StringUtils2.isEmpty(extension))
		{
			SparseIntArray iconsByHash = (SparseIntArray) icons.iconMap;
			DigestAlgorithm algorithm = HashUtils.quickXorProvider;
			// Lower-casing with Locale.ROOT gives the same key under any device locale, so "JPG"
			// and "jpg" hit the same icon entry.
			icon = iconsByHash.get(StringUtils2.hashString(extension.toLowerCase(Locale.ROOT)));
			// SparseIntArray returns 0 for a missing key, so an unknown extension also falls back
			// to the default icon.
			if (icon <= 0)
			{
				icon = IconRes.file_icon_default;
			}
		}
		else
		{
			icon = IconRes.file_icon_default;
		}
		RowBuilders.setIcon(row, icon);
	}

	/**
	 * Builds the alias stored next to each full root id in rootsById. It keeps the first four
	 * characters of the decimal absolute hash, so a hash of -123456789 gives "1234".
	 */
	public static String shortHash(String root)
	{
		DigestAlgorithm algorithm = HashUtils.quickXorProvider;
		String value = "" + Math.abs(StringUtils2.hashString(root));
		return value.substring(0, 4);
	}

	/**
	 * Maps a "column direction" string to a QueryRequest mode. Mime type gives 6 or 7, last
	 * modified 4 or 5, size 2 or 3, and any other column 0 or 1, with the even value meaning
	 * ascending; "_size DESC" gives 3. An empty string gives null.
	 */
	public static QueryRequest parseSortOrder(String sortOrder)
	{
		if (!StringUtils2.isEmpty(sortOrder))
		{
			String[] split = StringUtils.split(sortOrder, 2, " ");
			// Any direction word other than ASC, in any letter case, counts as descending.
			boolean asc = "ASC".equalsIgnoreCase(split[1]);
			String column = split[0];
			switch (column)
			{
				case Document.COLUMN_MIME_TYPE:
					return new QueryRequest(asc ? 6 : 7);
				case Document.COLUMN_LAST_MODIFIED:
					return new QueryRequest(asc ? 4 : 5);
				case Document.COLUMN_SIZE:
					return new QueryRequest(asc ? 2 : 3);
				default:
					return new QueryRequest(asc ? 0 : 1);
			}
		}
		return null;
	}

	/**
	 * Turns a document id into its file entry. A root id, whose first ':' is its last character,
	 * comes straight from the root table; any other id goes through resolvePath and a lookup on
	 * the returned file system. Exceptions, including FileNotFoundException from these lookups,
	 * are logged. They and a null entry all end in one FileNotFoundException naming the id.
	 */
	public final FileEntry7 resolveDocument(String docId) throws FileNotFoundException
	{
		try
		{
			boolean isRoot = docId.indexOf(':') == docId.length() - 1;
			if (isRoot)
			{
				return findDocument(docId);
			}
			Object[] parts = resolvePath(docId);
			AbstractFileSystem fs = (AbstractFileSystem) parts[0];
			String path = (String) parts[1];
			FileEntry7 file = fs.findEntry(path);
			if (file != null)
			{
				return file;
			}
		}
		catch (Throwable e)
		{
			AppLogger.errorFormat("DOC", "ID", StringUtils.stackTraceOf(e));
		}
		throw new FileNotFoundException(StringBuilders.concat("Not found > ", docId));
	}

	/**
	 * Returns a two-element array: the file system at index 0 and the path to use on it at index
	 * 1. For "ab12:Music/a.mp3" the root is found under "ab12:" and the rest becomes
	 * "/Music/a.mp3". That path is joined onto a plain root path. When the root path is a content
	 * Uri, the file system comes from the relative path alone and the path stays relative. Any
	 * failure becomes FileNotFoundException.
	 */
	public final Object[] resolvePath(String docId) throws FileNotFoundException
	{
		try
		{
			AbstractFileSystem fs;
			String path;
			int colon = docId.indexOf(':');
			boolean isRoot = colon == docId.length() - 1;
			if (isRoot)
			{
				path = findDocument(docId).getPath();
				fs = EncryptionChecker.open(path, null, true, true);
			}
			else
			{
				FileEntry7 rootEntry = findDocument(docId.substring(0, colon + 1));
				String rootPath = rootEntry.getPath();
				path = docId.substring(colon + 1);
				// The relative part may come with or without a leading slash; this makes
				// "ab12:a.txt" and "ab12:/a.txt" resolve alike.
				if (!path.startsWith("/"))
				{
					path = "/".concat(path);
				}
				AppLogger.debugFormat("DOC", "PathForDocId", path);
				if (StringUtils2.isContentUri(rootPath))
				{
					fs = EncryptionChecker.get(path);
				}
				else
				{
					fs = EncryptionChecker.open(rootPath, null, true, true);
					path = StringUtils2.joinPath(rootPath, path);
				}
			}
			return new Object[] { fs, path };
		}
		catch (Throwable e)
		{
			throw new FileNotFoundException(StringBuilders.concat("Not found > ", docId));
		}
	}

	/**
	 * Tells observers of uri that it changed, without requesting a network sync. A null uri is
	 * ignored, and failures from the resolver are swallowed so callers never see them.
	 */
	public static void notifyUri(Context context, Uri uri)
	{
		if (uri != null)
		{
			try
			{
				context.getContentResolver().notifyChange(uri, null, false);
			}
			catch (Throwable e)
			{
			}
		}
	}

	/**
	 * Lists the home folder and gives the cursor, title and counter to a RootLoadCallback for its
	 * entries. Failures, including one from opening the file system, are only logged, and the
	 * cursor keeps whatever rows were already added.
	 */
	public final void loadRoots(ListCursor result, String title, AtomicInteger count)
	{
		final String roolPath = homePath;
		try
		{
			final AbstractFileSystem fs = EncryptionChecker.open(roolPath, null, true, true);
			fs.listEntries(roolPath, new RootLoadCallback(this, result, title, count));
		}
		catch (Throwable e)
		{
			AppLogger.errorFormat("DOC", "ROOT2", StringUtils.stackTraceOf(e));
		}
	}

	/**
	 * Looks up a root id or its short alias. On a miss it rebuilds the table through queryRoots,
	 * closes the unused cursor and looks once more; errors from the rebuild are ignored, and a
	 * second miss throws FileNotFoundException. The lock is not held during the rebuild, because
	 * queryRoots takes it itself.
	 */
	public final FileEntry7 findDocument(String docId) throws FileNotFoundException
	{
		FileEntry7 file = null;
		synchronized (rootsById)
		{
			file = rootsById.get(docId);
		}
		if (file == null)
		{
			// reload the roots, then look again
			ListCursor c = null;
			try
			{
				c = queryRoots(null);
			}
			catch (Throwable e)
			{
			}
			if (c != null)
			{
				IoUtils.closeQuietly(c);
			}
			synchronized (rootsById)
			{
				file = rootsById.get(docId);
			}
		}
		if (file == null)
		{
			throw new FileNotFoundException();
		}
		return file;
	}

	/**
	 * Builds a child id. Under a root id the name follows the colon directly, so "ab12:" and
	 * "Music" give "ab12:Music"; below that, StringUtils.join combines the id and name with "/".
	 */
	public static String joinDocId(String docId, String name)
	{
		return docId.indexOf(':') == docId.length() - 1 ? StringBuilders.concat(docId, name) : StringUtils.join(docId, "/", name);
	}

	/**
	 * Roots not registered again by this call are dropped when it finishes, so lookups made
	 * meanwhile still see the previous roots.
	 */
	public final ListCursor queryRoots(String[] projection)
	{
		if (projection == null)
		{
			projection = rootProjection;
		}
		LinkedHashMap<String, FileEntry7> previous;
		synchronized (rootsById)
		{
			// The snapshot is copied under the lock so the cleanup below can compare each old
			// entry with what this run registered.
			previous = new LinkedHashMap<String, FileEntry7>(rootsById);
		}
		Bundle info = new Bundle();
		final ListCursor result = new ListCursor(projection, info, false);
		// When the home path is empty or fails this check, no root is added, so the cleanup below
		// removes every previous root and the cursor stays empty.
		if (!StringUtils2.isEmpty(homePath) && StringUtils2.isRelativePath(homePath))
		{
			try
			{
				final String title = LocaleHelper.getString(R.string.app_label);
				final AtomicInteger count = new AtomicInteger(0);
				DocProviderTask task = new DocProviderTask(this, result, title, count);
				// The task adds the root rows and counts them; count is read only after
				// runWithTimeout returns.
				AppUtils4.runWithTimeout(task);
				// If the home folder yielded nothing, external storage is offered as a fallback
				// root so the list is not left empty.
				if (count.get() == 0)
				{
					AppLogger.debugTagged("DOC", "No folder added from home page!");
					String intern = VolumeRegistry.getExternalPath();
					CallerInfo callerInfo = new CallerInfo(intern, 2, "intern", 0);
					FileEntry7 root = SdFileSystem.fromPath(intern);
					addRootRow(result, root, null, callerInfo.label, callerInfo, false);
				}
			}
			catch (Throwable e)
			{
				AppLogger.errorFormat("DOC", "QUERY", StringUtils.stackTraceOf(e));
			}
			// Lets a change notification on rootsUri make clients re-query this cursor.
			result.setNotificationUri(AppUtils4.appContext.getContentResolver(), rootsUri);
		}
		synchronized (rootsById)
		{
			for (Map.Entry<String, FileEntry7> old : previous.entrySet())
			{
				// An entry is dropped only if it still holds the exact object from the snapshot,
				// meaning this run did not re-register that id with a fresh entry.
				if (rootsById.get(old.getKey()) == old.getValue())
				{
					rootsById.remove(old.getKey());
				}
			}
		}
		return result;
	}

	public final void addRootRow(ListCursor result, FileEntry7 root, final String androidPath, final String title, CallerInfo callerInfo, boolean isVolume)
	{
		try
		{
			// The root is stored under its full id ending in ':' and under the shortHash of that
			// id, both pointing to the same entry; a later root with the same id replaces this
			// one.
			String rootId = StringUtils2.shortUuid(root.path) + ":";
			String shortResolver = shortHash(rootId);
			synchronized (rootsById)
			{
				rootsById.put(rootId, root);
				rootsById.put(shortResolver, root);
			}
			final String newPath = root.getPath();
			final String volume = root.name;

			int defaultIcon = IconRes.folder;
			// Archive roots whose path passes the archive check get an icon chosen from the path
			// instead of the folder icon.
			if (root.isArchive() && FileUrlCheck.isArchivePath(newPath))
			{
				defaultIcon = FileUrlCheck.audioExtensions(newPath);
			}

			// The base is 29 on Lollipop and later and 13 before. Volumes on Oreo add 0x20, and Q
			// devices without calling-package-change support add 0x40; for example, an Oreo volume
			// gets 29 | 0x20 = 61.
			int flags;
			if (DeviceInfo.atLeastLollipop())
			{
				flags = 29;
			}
			else
			{
				flags = 13;
			}
			if (isVolume && DeviceInfo.atLeastOreo())
			{
				flags |= 0x20;
			}
			if (DeviceInfo.atLeastQ() && !DeviceInfo.supportsCallingPackageChange())
			{
				flags |= 0x40;
			}

			MatrixCursor.RowBuilder row = result.newRow();
			RowBuilders.setRootId(row, rootId);
			RowBuilders.setMimeTypes(row);
			RowBuilders.setFlags(row, flags);
			RowBuilders.setIcon(row, defaultIcon);
			RowBuilders.setTitle(row, title);
			RowBuilders.setRootDocumentId(row, rootId);

			final long[] spaceInfo = VolumeRegistry.getSpaceInfo(AppImpl.zipHelper.getEntry(14, volume), callerInfo, volume);
			// A null spaceInfo counts as zero. A positive free-byte count fills the
			// available-bytes column; otherwise a non-empty androidPath becomes the summary, and
			// with neither the row has only the columns set above.
			long freeBytes = spaceInfo != null ? spaceInfo[0] : 0;
			if (freeBytes > 0)
			{
				AppLogger.debugFormat("DOC", "ROOT", volume + " - free: " + DisplayUtils.formatSizeDecimal(2, freeBytes));
				RowBuilders.setAvailableBytes(row, freeBytes);
			}
			else if (!StringUtils2.isEmpty(androidPath))
			{
				AppLogger.debugFormat("DOC", "ROOT", volume + " - label: " + androidPath);
				RowBuilders.setSummary(row, androidPath);
			}
			else
			{
				AppLogger.debugFormat("DOC", "ROOT", volume + ", no label!");
			}
		}
		catch (Throwable e)
		{
			// Failures are only logged. One that happens after the rootsById puts leaves the root
			// registered. One after newRow also leaves a partly filled row in the cursor.
			AppLogger.errorFormat("DOC", "ROOT", StringUtils.stackTraceOf(e));
		}
	}
}
