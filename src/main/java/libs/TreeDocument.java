/*
 * Wraps one document from a storage access tree: its URI, type, size, time and name. Identity,
 * ordering and hashing all rest on a hash of the current URI, so rename must refresh that hash
 * whenever the URI changes.
 */
package libs;

import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

public final class TreeDocument implements Comparable {
    public final android.content.Context context;
    public android.net.Uri documentUri;
    public android.net.Uri treeUri;
    public int uriHash;
    public boolean directory;
    public final long lastModified;
    public final long docSize;
    public java.lang.String displayName;

    public TreeDocument(android.content.Context context, android.net.Uri uri, boolean directory, long lastModified, long docSize, java.lang.String displayName) {
        this.context = context;
        this.documentUri = uri;
        this.uriHash = HashUtils.uriHash(uri);
        this.directory = directory;
        this.lastModified = lastModified;
        this.docSize = docSize;
        this.displayName = displayName;
    }

    /**
     * Returns true only when a usable URI for the new name is known; the URI, its hash and the
     * trimmed name are updated then.
     */
    public final boolean rename(java.lang.String str) {
        android.net.Uri uri = null;
        android.content.Context context = this.context;
        java.lang.String oldName = this.displayName;
        android.net.Uri sourceUri = this.documentUri;

        try {
            java.lang.String newDisplayName = str.trim();
            // Before Lollipop no rename call is made, so the method returns false.
            if (DeviceInfo.isLollipopOrLater()) {
                android.content.ContentResolver resolver = context.getContentResolver();
                uri = DocumentsContract.renameDocument(resolver, sourceUri, newDisplayName);
            }
        } catch (FileNotFoundException e) {
            Throwable exception = e;
            android.net.Uri docUri = this.documentUri;
            // The provider may have renamed the document anyway; rebuild the expected URI and check it exists
            if (LibUtils.queryDocument(context, docUri, false) == null) {
                AppLogger.errorFormat("TREE_DOC", "REN", exception.getMessage() + " > " + docUri);
                java.lang.String docUriStr = docUri.toString();
                // Trace: "...%3Adocs%2Fold.txt" with old name "old.txt" finds the encoded colon,
                // then the last encoded slash after it, leaves "old.txt" to match, and builds
                // "...%3Adocs%2Fnew.txt" from the prefix through that slash.
                int colonIdx = docUriStr.lastIndexOf("%3A");
                if (colonIdx > 0) {
                    java.lang.String afterColon = docUriStr.substring(colonIdx + 3);
                    int slashIdx = afterColon.lastIndexOf("%2F");
                    if (slashIdx > 0) {
                        // afterColon starts three characters past the colon, so this index lands
                        // on the encoded slash itself; a slash straight after the colon, at index
                        // 0, is not taken.
                        colonIdx = colonIdx + slashIdx + 3;
                        afterColon = docUriStr.substring(colonIdx + 3);
                    }
                    if (afterColon.equals(android.net.Uri.encode(oldName))) {
                        java.lang.String basePath = docUriStr.substring(0, colonIdx + 3);
                        docUri = android.net.Uri.parse(basePath + android.net.Uri.encode(str.trim()));
                        // The rebuilt URI is adopted only if a query finds a document there.
                        if (LibUtils.queryDocument(context, docUri, false) != null) {
                            uri = docUri;
                        }
                    }
                }
            }
        } catch (Throwable th) {

        }

        // Any other failure leaves uri null and the fields unchanged.
        if (uri != null) {
            this.documentUri = uri;
            this.uriHash = HashUtils.uriHash(uri);
            this.displayName = str.trim();
            return true;
        }
        return false;
    }


    public final int compareTo(java.lang.Object obj) {
        return Integer.compare(this.uriHash, ((TreeDocument) obj).uriHash);
    }

    public final boolean equals(java.lang.Object obj) {
        if (!(obj instanceof TreeDocument)) {
            return false;
        }
        TreeDocument other = (TreeDocument) obj;
        // Two documents with equal URI hashes but different directory flags are not equal.
        return other.directory == this.directory && other.uriHash == this.uriHash;
    }

    public final int hashCode() {
        return this.uriHash;
    }


}
