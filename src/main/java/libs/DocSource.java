/*
 * Serves the platform document picker from the app's own file systems. DocProvider resolves each
 * document id into a FileEntry7 or into a file system and path, and copy, create, move, rename,
 * delete and open act on those objects. Listing and search queries return a ListCursor at once,
 * keep it in a hash-keyed cache for reuse, and have DocListTask fill it under
 * AppUtils4.runWithTimeout. Most failures are logged under the DOC tag and reported as a
 * FileNotFoundException or a null result.
 */
package libs;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsProvider;

import com.fenbemex.providers.DocProvider;
import com.fenbemex.providers.FileProvider;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DocSource extends DocumentsProvider {
    /**
     * Resolves document ids to entries or to a file system and path pair, and supplies the roots
     * cursor.
     */
    public final DocProvider docProvider;

    /**
     * Maps the hash of a parent document id to a FlaggedRef around that folder's listing cursor;
     * it is read and written only while synchronized on itself.
     */
    public final HashMap childCache = new HashMap(1);

    /**
     * Same scheme as childCache, keyed by the hash of the root id and the query.
     */
    public final HashMap searchCache = new HashMap(1);

    public DocSource(DocProvider docProvider) {
        this.docProvider = docProvider;
    }

    /**
     * Streams the source through ContentSource into a new file named after the source inside the
     * target directory, then returns the target id joined with the written entry's name. Both ids
     * are resolved before the try, so errors there propagate as thrown; later errors or a null
     * result end in "Not copied!".
     */
    @Override
    public final java.lang.String copyDocument(java.lang.String fromDocumentId, java.lang.String toDocumentId) throws FileNotFoundException {
        java.lang.String simpleName = DocProvider.authority;
        FileEntry7 resolveDocument = docProvider.resolveDocument(fromDocumentId);
        FileEntry7 resolveDocument2 = docProvider.resolveDocument(toDocumentId);
        try {
            FileEntry7 copy = resolveDocument2.getFileSystem().writeFile(new ContentSource(new StreamOpener(resolveDocument, (byte) 1)), 0L, StringUtils2.joinPath(resolveDocument2.path, resolveDocument.getName()), null, null, false);
            if (copy != null) {
                return DocProvider.joinDocId(toDocumentId, copy.getName());
            }
        } catch (Throwable th) {
            AppLogger.errorFormat("DOC", "COPY", StringUtils.errorMessage(th));
        }
        throw new FileNotFoundException("Not copied!");
    }

    /**
     * Builds the new id as the parent id plus the display name, treats the directory MIME type as
     * a request for a folder, and runs CreateDocumentTask on the resolved file system and path
     * under a timeout. The returned id uses the name of the created entry rather than displayName.
     * A timeout becomes an InterruptedException that, like any other error, is logged and turns
     * into null.
     */
    @Override
    public final java.lang.String createDocument(java.lang.String documentId, java.lang.String mimeType, java.lang.String displayName) {
        boolean equalsIgnoreCase;
        java.lang.String joinDocId = DocProvider.joinDocId(documentId, displayName);
        if ("vnd.android.document/directory".equalsIgnoreCase(mimeType)) {
            equalsIgnoreCase = true;
        } else {
            equalsIgnoreCase = false;
        }
        try {
            java.lang.Object[] resolvePath = docProvider.resolvePath(joinDocId);
            AbstractFileSystem abstractFileSystem = (AbstractFileSystem) resolvePath[0];
            java.lang.String str = (java.lang.String) resolvePath[1];
            AtomicReference atomicReference = new AtomicReference();
            if (!AppUtils4.runWithTimeout(new CreateDocumentTask(equalsIgnoreCase, atomicReference, abstractFileSystem, str))) {
                throw new InterruptedException();
            } else if (atomicReference.get() == null) {
                return null;
            } else {
                return DocProvider.joinDocId(documentId, ((FileEntry7) atomicReference.get()).getName());
            }
        } catch (Throwable th) {
            AppLogger.errorFormat("DOC", "CREATE", StringUtils.errorMessage(th));
            return null;
        }
    }

    /**
     * A false result from delete(0) becomes a FileNotFoundException naming the id; resolution
     * errors propagate unchanged.
     */
    @Override
    public final void deleteDocument(java.lang.String documentId) throws FileNotFoundException {
        java.lang.String simpleName = DocProvider.authority;
        if (!docProvider.resolveDocument(documentId).delete(0)) {
            throw new FileNotFoundException("Not deleted > ".concat(documentId));
        }
    }

    /**
     * Acts only for a non-null root id when homePath is non-empty and passes isRelativePath; the
     * eject result goes to a StringCallback for this root.
     */
    @Override
    public final void ejectRoot(java.lang.String rootId) {
        if (!(rootId == null || StringUtils2.isEmpty(docProvider.homePath))) {
            if (StringUtils2.isRelativePath(docProvider.homePath)) {
                try {
                    EncryptionChecker.open(docProvider.homePath, null, true, true).eject(docProvider.homePath, new StringCallback(this, rootId, (byte) 2, false));
                } catch (Throwable th) {
                    AppLogger.errorFormat("DOC", "EJECT", StringUtils.errorMessage(th));
                }
                // The roots URI is notified even when the eject threw, and a failure to notify is
                // ignored.
                try {
                    DocProvider.notifyUri(AppUtils4.appContext, DocProvider.rootsUri);
                } catch (Throwable unused) {
                }
            }
        }
    }

    /**
     * Folders get the directory MIME type; files use their own MIME type, falling back to
     * application/octet-stream when it is empty.
     */
    @Override
    public final java.lang.String getDocumentType(java.lang.String documentId) throws FileNotFoundException {
        java.lang.String simpleName = DocProvider.authority;
        FileEntry7 resolveDocument = docProvider.resolveDocument(documentId);
        if (resolveDocument.isDir) {
            return "vnd.android.document/directory";
        }
        if (!StringUtils2.isEmpty(resolveDocument.getMimeType())) {
            return resolveDocument.getMimeType();
        }
        return "application/octet-stream";
    }

    @Override
    public final boolean isChildDocument(java.lang.String parentDocumentId, java.lang.String documentId) {
        if (documentId == null) {
            return false;
        }
        // A prefix test on the ids that must end at a path boundary. A null parent becomes the
        // text "null" through concatenation and does not throw.
        java.lang.String parent = "" + parentDocumentId;
        if (!documentId.concat("").startsWith(parent)) {
            return false;
        }
        // For parent "root:dir", "root:dir/a" passes because the next character is '/',
        // "root:dirx" fails, and "root:dir" itself passes on equal length; a parent ending in '/'
        // or ':' needs no separator check.
        return documentId.length() == parent.length() || parent.endsWith("/") || parent.endsWith(":") || documentId.charAt(parent.length()) == '/';
    }

    /**
     * Moves the source entry into the target directory under its current name and returns the
     * target parent id joined with the moved entry's name. As in copyDocument, resolution errors
     * propagate directly, and later errors or a null result end in "Not moved!".
     */
    @Override
    public final java.lang.String moveDocument(java.lang.String sourceDocumentId, java.lang.String sourceParentDocumentId, java.lang.String targetParentDocumentId) throws FileNotFoundException {
        java.lang.String simpleName = DocProvider.authority;
        FileEntry7 resolveDocument = docProvider.resolveDocument(sourceDocumentId);
        FileEntry7 resolveDocument2 = docProvider.resolveDocument(targetParentDocumentId);
        try {
            FileEntry7 moved = resolveDocument2.getFileSystem().move(resolveDocument, StringUtils2.joinPath(resolveDocument2.path, resolveDocument.getName()), null);
            if (moved != null) {
                return DocProvider.joinDocId(targetParentDocumentId, moved.getName());
            }
        } catch (Throwable th) {
            AppLogger.errorFormat("DOC", "MOVE", StringUtils.errorMessage(th));
        }
        throw new FileNotFoundException("Not moved!");
    }

    /**
     * No setup is done here; the DocProvider is supplied through the constructor.
     */
    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final ParcelFileDescriptor openDocument(java.lang.String documentId, java.lang.String mode, CancellationSignal signal) throws FileNotFoundException {
        FileEntry7 w;
        try {
            // Mode "r" in any letter case needs an existing entry; every other mode builds a
            // FileEntry7 straight from the resolved file system and path without resolving an
            // existing document.
            boolean equalsIgnoreCase = "r".equalsIgnoreCase(mode);
            DocProvider docProvider2 = docProvider;
            if (equalsIgnoreCase) {
                java.lang.String simpleName2 = DocProvider.authority;
                w = docProvider2.resolveDocument(documentId);
            } else {
                java.lang.String simpleName3 = DocProvider.authority;
                java.lang.Object[] resolvePath = docProvider2.resolvePath(documentId);
                AbstractFileSystem abstractFileSystem = (AbstractFileSystem) resolvePath[0];
                w = FileEntry7.create((java.lang.String) resolvePath[1], "", abstractFileSystem, false);
            }
            return FileProvider.openDescriptor(w, mode, null, signal);
        } catch (Throwable th) {
            // Any failure, including in openDescriptor, is logged and reported as "Not found > "
            // plus the id.
            AppLogger.errorFormat("DOC", "OPEN", StringUtils.errorMessage(th));
            throw new FileNotFoundException(StringConcat.concatTwo("Not found > ", documentId));
        }
    }

    @Override
    public final Cursor queryChildDocuments(java.lang.String parentDocumentId, java.lang.String[] projection, java.lang.String sortOrder) {
        FlaggedRef flaggedRef;
        ListCursor listCursor;
        java.lang.String simpleName = DocProvider.authority;
        java.lang.String[] strArr = projection;
        if (projection == null) {
            strArr = DocProvider.documentProjection;
        }
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        Bundle bundle = new Bundle();
        DigestAlgorithm digestAlgorithm = HashUtils.quickXorProvider;
        // The cache key is the hash of the parent id, so every request for the same folder maps to
        // the same entry.
        int hashString = StringUtils2.hashString(parentDocumentId);
        synchronized (childCache) {
            // Reuse the cached cursor while it is flagged and still open.
            FlaggedRef flaggedRef2 = (FlaggedRef) childCache.get(hashString);
            // A stale entry, one whose flag is off or whose cursor is closed, has its cursor
            // closed and empties the whole cache before a new cursor is stored under this key.
            if (flaggedRef2 != null) {
                if (flaggedRef2.enabled) {
                    if (!flaggedRef2.config.isClosed()) {
                        // A cache hit is returned as is, with its original projection and sort
                        // order, and no new listing task starts.
                        return flaggedRef2.config;
                    }
                }
                IoUtils.closeQuietly(flaggedRef2.config);
                childCache.clear();
            }
            listCursor = new ListCursor(strArr, bundle, true);
            flaggedRef = new FlaggedRef(listCursor);
            childCache.put(hashString, flaggedRef);
        }
        // DocListTask mode 1 fills the cursor using sortOrder; atomicBoolean, shared with the
        // task, is set only when runWithTimeout reports success, and the cursor is returned either
        // way.
        if (AppUtils4.runWithTimeout(new DocListTask(this, parentDocumentId, hashString, flaggedRef, sortOrder, bundle, atomicBoolean, (byte) 1))) {
            atomicBoolean.set(true);
        }
        return listCursor;
    }

    @Override
    public final Cursor queryDocument(java.lang.String documentId, java.lang.String[] projection) {
        java.lang.String simpleName = DocProvider.authority;
        if (projection == null) {
            projection = DocProvider.documentProjection;
        }
        Bundle bundle = new Bundle();
        ListCursor listCursor = new ListCursor(projection, bundle, false);
        // A resolution or row error is logged under SEARCH and the cursor is returned without
        // rows.
        try {
            DocProvider.addDocumentRow(documentId, listCursor, docProvider.resolveDocument(documentId));
        } catch (Throwable th) {
            try {
                AppLogger.errorFormat("DOC", "SEARCH", StringUtils.errorMessage(th));
                return listCursor;
            } catch (Throwable th2) {
                try {
                    throw th2;
                } catch (Throwable unused) {
                    // Reached only if logging itself throws: the cursor is closed and a
                    // FileNotFoundException escapes unchecked through rethrow.
                    IoUtils.closeQuietly(listCursor);
                    throw rethrow(new FileNotFoundException());
                }
            }
        }
        return listCursor;
    }

    /**
     * Fills in the default projection and then leaves the query to the base DocumentsProvider.
     */
    @Override
    public final Cursor queryRecentDocuments(java.lang.String rootId, java.lang.String[] projection, Bundle queryArgs, CancellationSignal signal) throws FileNotFoundException {
        java.lang.String simpleName = DocProvider.authority;
        if (projection == null) {
            projection = DocProvider.documentProjection;
        }
        return super.queryRecentDocuments(rootId, projection, queryArgs, signal);
    }

    /**
     * Roots come straight from DocProvider, with the projection passed through unchanged.
     */
    @Override
    public final Cursor queryRoots(java.lang.String[] projection) {
        return docProvider.queryRoots(projection);
    }

    @Override
    public final Cursor querySearchDocuments(java.lang.String rootId, java.lang.String query, java.lang.String[] projection) {
        FlaggedRef flaggedRef;
        ListCursor listCursor;
        java.lang.String simpleName = DocProvider.authority;
        if (projection == null) {
            projection = DocProvider.documentProjection;
        }
        AtomicBoolean atomicBoolean = new AtomicBoolean();
        Bundle bundle = new Bundle();
        DigestAlgorithm digestAlgorithm = HashUtils.quickXorProvider;
        // Keyed by root id and query text, so another search in the root gets its own cursor.
        int hashString = StringUtils2.hashString(rootId + query);
        // Root "home" with query "pdf" hashes "homepdf"; a null query contributes the text "null".
        synchronized (searchCache) {
            // Reuse the cached cursor while it is flagged and still open.
            FlaggedRef cached = (FlaggedRef) searchCache.get(hashString);
            if (cached != null) {
                if (cached.enabled) {
                    if (!cached.config.isClosed()) {
                        return cached.config;
                    }
                }
                IoUtils.closeQuietly(cached.config);
                searchCache.clear();
            }
            listCursor = new ListCursor(projection, bundle, true);
            flaggedRef = new FlaggedRef(listCursor);
            searchCache.put(hashString, flaggedRef);
        }
        // Search uses DocListTask mode 0 with the query in the slot that listing uses for
        // sortOrder; the cache handling matches queryChildDocuments.
        if (AppUtils4.runWithTimeout(new DocListTask(this, rootId, hashString, flaggedRef, query, bundle, atomicBoolean, (byte) 0))) {
            atomicBoolean.set(true);
        }
        return listCursor;
    }

    @Override
    public final java.lang.String renameDocument(java.lang.String documentId, java.lang.String displayName) throws FileNotFoundException {
        java.lang.String substring;
        java.lang.String simpleName = DocProvider.authority;
        FileEntry7 resolveDocument = docProvider.resolveDocument(documentId);
        try {
            AtomicReference atomicReference = new AtomicReference();
            // TaskerActionTask mode 1 renames the entry under a timeout; a timeout, a null result
            // or any error ends in "Not renamed > " with the new name and the id.
            if (!AppUtils4.runWithTimeout(new TaskerActionTask(atomicReference, resolveDocument, displayName, (byte) 1))) {
                throw new InterruptedException();
            } else if (atomicReference.get() != null) {
                // The parent is the part before the last '/'. If there is none, or it is the first
                // character, the part up to the first ':' is used. "root:dir/a.txt" gives
                // "root:dir" and "root:a.txt" gives "root:" (resolveDocument has already refused an id
                // with neither character).
                int lastIndexOf = documentId.lastIndexOf(47);
                if (lastIndexOf > 0) {
                    substring = documentId.substring(0, lastIndexOf);
                } else {
                    substring = documentId.substring(0, documentId.indexOf(58) + 1);
                }
                // The new id joins that parent with the name the renamed entry reports.
                return DocProvider.joinDocId(substring, ((FileEntry7) atomicReference.get()).getName());
            }
        } catch (Throwable th) {
            AppLogger.errorFormat("DOC", "RENAME", StringUtils.errorMessage(th));
        }
        throw new FileNotFoundException(StringConcat.concatFour("Not renamed > ", displayName, " : ", documentId));
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
