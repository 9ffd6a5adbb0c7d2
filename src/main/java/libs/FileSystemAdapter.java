/*
 * Resolves resource paths and links for a content viewer in one of two modes fixed at
 * construction. In mode 0, target is a ContentViewerActivity, and paths are looked up in its
 * extracted pages, its entry index or the file system. In any other mode, target is a VfsHost, and
 * paths are resolved against its source, which is either a FolderIndex or an ArchiveProvider2.
 * Only the host mode can match a link, and a match is recorded in the host's sink.
 */
package libs;

import android.view.KeyEvent;

import com.fenbemex.activities.ContentViewerActivity;
import com.fenbemex.providers.FileProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class FileSystemAdapter extends ContentWebClient {
    /**
     * Selects the branch in each override: 0 expects target to be a ContentViewerActivity, and any
     * other value expects a VfsHost, so a mismatched pair fails with a ClassCastException on first
     * use.
     */
    public final byte mode;
    public final KeyEvent.Callback target;

    public FileSystemAdapter(KeyEvent.Callback target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Removes at most one leading slash, so "//a" becomes "/a"; an empty string is returned
     * unchanged.
     */
    public static String stripLeadingSlash(String str) {
        return str.startsWith("/") ? str.substring(1) : str;
    }

    /**
     * Returns true only when str names a known target and str2, without its leading slash, has
     * been stored in the host's sink at that target's position.
     */
    @Override // libs.ContentWebClient
    public final boolean matchesLink(String str, String str2) {
        byte b = mode;
        boolean z = false;
        switch (b) {
            case 0:
                return false;
            default:
                String strStripLeadingSlash = stripLeadingSlash(str);
                VfsHost vfsHost = (VfsHost) target;
                Object obj = vfsHost.source;
                if (!(obj instanceof ArchiveProvider2)) {
                    // A folder source matches only relative paths whose key is already in entries;
                    // the loop then finds the position of the first item that covers that key, so
                    // item order decides ties.
                    if ((obj instanceof FolderIndex) && StringUtils.isRelativePath(strStripLeadingSlash)) {
                        String strKeyOf = ((FolderIndex) vfsHost.source).keyOf(strStripLeadingSlash);
                        if (((FolderIndex) vfsHost.source).entries.get(strKeyOf) != null) {
                            Iterator it = ((FolderIndex) vfsHost.source).items.iterator();
                            int i = 0;
                            while (it.hasNext()) {
                                // Appending "#" to both sides matches the exact name or the name
                                // followed by a fragment, but not a longer name: key "ch1.html#s"
                                // matches item "ch1.html", while "ch10.html" does not.
                                if ((strKeyOf + "#").startsWith(((IndexEntry) it.next()).name + "#")) {
                                    String strStripLeadingSlash2 = stripLeadingSlash(str2);
                                    vfsHost.sink.set(i, strStripLeadingSlash2);
                                    z = true;
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                } else {
                    ArchiveProvider2 archiveProvider2 = (ArchiveProvider2) obj;
                    int lookupResourceAsset = -1;
                    // Archive links take the form "link/" plus a number; without a book, or with
                    // any other prefix, the offset stays -1 and nothing is stored.
                    if (archiveProvider2.book != null && strStripLeadingSlash.startsWith("link/")) {
                        // A number that fails to parse becomes -1 before it reaches findOffset,
                        // and only a non-negative offset counts as a match.
                        int linkId = AppContext.parseIntOr(-1, StringUtils.normalizeSlashes("/".concat(strStripLeadingSlash), false, false));
                        lookupResourceAsset = archiveProvider2.book.findOffset(linkId);
                    }
                    if (lookupResourceAsset >= 0) {
                        String strStripLeadingSlash3 = stripLeadingSlash(str2);
                        vfsHost.sink.set(lookupResourceAsset, strStripLeadingSlash3);
                        z = true;
                    }
                }
                return z;
        }
    }

    /**
     * May return null, for example on an entry index miss, or in the host branch for an unknown
     * key or an unknown source type.
     */
    @Override // libs.ContentWebClient
    public final FileEntry7 findLocalResource(String str) {
        switch (mode) {
            case 0: {
                ContentViewerActivity contentViewerActivity = (ContentViewerActivity) target;
                LinkedHashMap linkedHashMap = contentViewerActivity.extractedPages;
                FileEntry7 fileEntry;
                if (linkedHashMap != null) {
                    // Reads of the page and index maps lock the map object itself, so code that
                    // fills them must lock the same object.
                    synchronized (linkedHashMap) {
                        MappedEntry mappedEntry = (MappedEntry) contentViewerActivity.extractedPages.get(StringUtils.toLookupKey(str));
                        fileEntry = mappedEntry != null ? EntryConverter.toFileEntry(mappedEntry.source) : AppUtils3.fromPath(str);
                    }
                } else if (contentViewerActivity.entryIndex.size() > 0) {
                    // Index keys are held without a leading slash and lower-cased with
                    // Locale.ROOT, so "/Text/A.html" is looked up as "text/a.html".
                    if (str.startsWith("/")) {
                        str = str.substring(1);
                    }
                    LinkedHashMap linkedHashMap2 = contentViewerActivity.entryIndex;
                    synchronized (linkedHashMap2) {
                        fileEntry = (FileEntry7) contentViewerActivity.entryIndex.get(str.toLowerCase(Locale.ROOT));
                    }
                } else {
                    // With no map and an empty index, a URI is first tried through FileProvider; a
                    // null result or any thrown error falls through to an entry built from the raw
                    // string.
                    if (PathChecks.isUri(str)) {
                        try {
                            fileEntry = FileProvider.getFile(IoUtils.parseUri(str, false));
                            if (fileEntry != null) {
                                return fileEntry;
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    fileEntry = FileEntry7.create(str, "", EncryptionChecker.get(str), false);
                }
                return fileEntry;
            }
            default: {
                VfsHost vfsHost = (VfsHost) target;
                // Drop the fragment and the query before resolving the path
                int lastIndexOf = str.lastIndexOf(35);
                // The position must be above 0, so a string that begins with the mark keeps it:
                // "a.html#x" becomes "a.html", while "#x" stays as is.
                if (lastIndexOf > 0) {
                    str = str.substring(0, lastIndexOf);
                }
                int lastIndexOf2 = str.lastIndexOf(63);
                String strStripLeadingSlash = stripLeadingSlash(lastIndexOf2 > 0 ? str.substring(0, lastIndexOf2) : str);
                Object obj = vfsHost.source;
                if (obj instanceof FolderIndex) {
                    String strKeyOf = ((FolderIndex) obj).keyOf(strStripLeadingSlash);
                    IndexEntry indexEntry = (IndexEntry) ((FolderIndex) vfsHost.source).entries.get(strKeyOf);
                    if (indexEntry != null) {
                        return indexEntry.file;
                    }
                } else if (obj instanceof ArchiveProvider2) {
                    ArchiveProvider2 archiveProvider2 = (ArchiveProvider2) obj;
                    // The entry is built by joining the archive's source path and the stripped
                    // path with "/", with no check here that such an entry exists.
                    return FileEntry7.create(BuilderUtils.join(new StringBuilder(), archiveProvider2.source.path, "/", strStripLeadingSlash), "", archiveProvider2, false);
                }
                return null;
            }
        }
    }

    /**
     * Mode 0 resolves the path relative to the current entry only when that entry is HTML;
     * otherwise, and in every other mode, the path is taken as given.
     */
    @Override // libs.ContentWebClient
    public final FileEntry7 findAssetResource(String str) {
        switch (mode) {
            case 0:
                ContentViewerActivity contentViewerActivity = (ContentViewerActivity) target;
                FileEntry7 fileEntry = contentViewerActivity.currentEntry;
                if (fileEntry == null || !"text/html".equalsIgnoreCase(fileEntry.getMimeType())) {
                    return AppUtils3.fromPath(str);
                }
                return AppUtils3.findEntry(StringUtils.joinUrl(contentViewerActivity.currentEntry.getPath(), str));
            default:
                return AppUtils3.fromPath(str);
        }
    }
}
