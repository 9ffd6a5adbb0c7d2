/*
 * Fills a document-provider cursor in the background, either by running a search from one resolved
 * document (kind 0) or by listing one directory and adding a row per entry. Both paths register
 * the cursor for a child-documents URI built from path and index, set the shared state's enabled
 * flag on success, and store a stack trace under "error" in the extras on failure. In both paths
 * the finally block sets "loading" to false, pauses 100 ms, then sends a change notification for
 * that URI unless the cursor is closed or the cancel flag is set. test returns false in every
 * case.
 */
package libs;

import android.database.AbstractCursor;
import android.net.Uri;

import com.fenbemex.providers.DocProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DocListTask implements VarargsPredicate {
    public final byte kind;  // 0: search task, otherwise: list task
    public final String query;
    public final String path;
    public final android.os.Bundle extras;
    public final int index;
    /**
     * Read only in the finally blocks after the work is done, so setting it suppresses the final
     * notification but does not stop a running search or listing.
     */
    public final AtomicBoolean cancelled;
    public final DocSource provider;
    /**
     * Shared holder: config supplies the cursor to fill, and enabled is set to true only when the
     * work finishes without throwing.
     */
    public final FlaggedRef state;

    public DocListTask(DocSource provider, String path, int index, FlaggedRef state, String query, android.os.Bundle bundle, AtomicBoolean cancelled, byte kind) {
        this.kind = kind;
        this.provider = provider;
        this.path = path;
        this.index = index;
        this.state = state;
        this.query = query;
        this.extras = bundle;
        this.cancelled = cancelled;
    }

    @Override // libs.VarargsPredicate
    public final boolean test(Object[] args) {
        if (this.kind == 0) {
            AbstractCursor cursor = this.state.config;
            // The document ID joins path and index with "-", for example path "primary:Music" and
            // index 2 give "primary:Music-2". The cursor is registered for this URI before any
            // work, so the notifyUri in the finally block reaches it.
            Uri uri = android.provider.DocumentsContract.buildChildDocumentsUri(DocProvider.authority, this.path + "-" + this.index);
            try {
                cursor.setNotificationUri(AppUtils4.appContext.getContentResolver(), uri);
                FileEntry7 document = this.provider.docProvider.resolveDocument(this.path);
                DocumentHandler handler = new DocumentHandler(this.provider, this.state, this.query, this.path, uri);
                ArrayList list = new ArrayList();
                list.add(document);
                // The start document goes in as a one-element list, and results reach the cursor
                // only through the handler, which holds the state, query, path and URI.
                AbstractBase.search(list, null, null, true, false, 0, 8192L, 0L, 0L, 0L, 0L, false, false, false, handler, false);
                this.state.enabled = true;
            } catch (Throwable throwable) {
                String trace = StringUtils.stackTraceOf(throwable);
                AppLogger.errorFormat("DOC", "SEARCH", trace);
                this.extras.putString("error", trace);
            } finally {
                this.extras.putBoolean("loading", false);
                try {
                    // An interrupt during the pause is swallowed, so the closed and cancelled
                    // checks below still run.
                    Thread.sleep(100L);
                } catch (Throwable ignored) {
                }
                if (!cursor.isClosed() && !this.cancelled.get()) {
                    com.fenbemex.providers.DocProvider.notifyUri(AppUtils4.appContext, uri);
                }
            }
            return false;
        }
        ListCursor cursor = this.state.config;
        Uri uriList = android.provider.DocumentsContract.buildChildDocumentsUri(DocProvider.authority, this.path + "-" + this.index);
        try {
            cursor.setNotificationUri(AppUtils4.appContext.getContentResolver(), uriList);
            // The root is the path up to and including its first ':', for example
            // "primary:Music/a" gives "primary:".
            String root = this.path.substring(0, this.path.indexOf(':') + 1);
            String rootFullPath = this.provider.docProvider.findDocument(root).getFullPath();
            AbstractFileSystem fileSystem = EncryptionChecker.open(rootFullPath, null, true, true);
            boolean isContent = StringUtils2.isContentUri(rootFullPath);
            String fullPath = this.provider.docProvider.resolveDocument(this.path).getFullPath();
            // A target outside the root throws, which the catch below records in the extras as an
            // error.
            if (!VolumeRegistry.isUnderPath(fullPath, rootFullPath)) {
                throw new FileNotFoundException("No file or directory > " + this.path);
            }
            ArrayList entries = fileSystem.list(fullPath);
            // A closed cursor aborts through InterruptedException, which also lands in the catch,
            // and the finally block then sends no notification because the cursor is closed.
            if (cursor.isClosed()) {
                throw new InterruptedException();
            }
            // Entries are sorted only when the query parses to a sort order; otherwise they keep
            // the order list returned.
            QueryRequest cmp = com.fenbemex.providers.DocProvider.parseSortOrder(this.query);
            if (cmp != null) {
                MediaSorter comparator = new MediaSorter(cmp);
                comparator.sortList(entries);
            }
            Iterator it = entries.iterator();
            while (it.hasNext()) {
                FileEntry7 entry = (FileEntry7) it.next();
                if (cursor.isClosed()) {
                    throw new InterruptedException();
                }
                String stripped = isContent ? entry.getFullPath() : entry.path.substring(rootFullPath.length());
                StringBuilder builder = new StringBuilder();
                builder.append(root).append(stripped.startsWith("/") ? stripped.substring(1) : stripped);
                com.fenbemex.providers.DocProvider.addDocumentRow(builder.toString(), cursor, entry);
            }
            this.state.enabled = true;
        } catch (Throwable throwable) {
            String trace = StringUtils.stackTraceOf(throwable);
            AppLogger.errorFormat("DOC", "LIST", trace);
            this.extras.putString("error", trace);
        } finally {
            this.extras.putBoolean("loading", false);
            try {
                Thread.sleep(100L);
            } catch (Throwable ignored) {
            }
            if (!cursor.isClosed() && !this.cancelled.get()) {
                com.fenbemex.providers.DocProvider.notifyUri(AppUtils4.appContext, uriList);
            }
        }
        return false;
    }
}
