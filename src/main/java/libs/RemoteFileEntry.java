/*
 * Describes one file or folder of a remote listing, built from a JSON object and its parent path.
 * The constructor normalizes path, name, size and modification time, and the getters expose them.
 * Getters return null or "" for data the listing does not carry. getRemotePath combines the file
 * id with the compressed path.
 */
package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class RemoteFileEntry extends CloudItem2 {
    public boolean directory;
    public java.lang.String fileId;
    public long size;
    public java.lang.String sha1;
    public java.lang.String path;
    public java.lang.String key;
    public long modifiedTime;

    public final java.lang.String getRevision() {
        return null;
    }

    @Override
    public final boolean isDirectory() {
        return this.directory;
    }

    @Override
    public final java.lang.String getOwner() {
        return "";
    }

    @Override
    public final java.lang.String getGroup() {
        return "";
    }

    @Override
    public final java.lang.String getMimeType() {
        return "";
    }

    @Override
    public final java.lang.String getHash() {
        return this.sha1;
    }

    @Override
    public final java.lang.String getLink() {
        return "";
    }

    @Override
    public final java.lang.String getRemotePath() {
        // A missing file id gives ":" followed by the compressed path, so the separator is always
        // present.
        return (StringUtils2.isEmpty(this.fileId) ? "" : this.fileId) + ":" + AppUtils4.compressString(this.path);
    }

    @Override
    public final long getModified() {
        return this.modifiedTime;
    }

    public final java.lang.String getThumbnail() {
        return null;
    }

    @Override
    public final java.lang.Object[] getDimensions() {
        return null;
    }

    public final java.lang.String getSecret() {
        return null;
    }

    /**
     * Missing JSON fields fall back to the defaults of the opt getters: false, "", or 0.
     */
    public RemoteFileEntry(java.lang.String parentPath, JSONObject json) {
        this.directory = json.optBoolean("dir");
        this.fileId = json.optString("fileId");
        this.size = json.optLong("size");
        // A size of 0, whether missing or real, falls back to contentLength.
        if (this.size == 0) {
            this.size = json.optLong("contentLength");
        }
        this.sha1 = json.optString("contentSha1", "");
        this.path = StringUtils2.joinPath(parentPath, json.optString("fileName"));
        java.lang.String normalizedPath = this.path;
        // Forces a leading '/': "docs/a.txt" becomes "/docs/a.txt", and an empty path becomes "/".
        if (normalizedPath.length() == 0 || normalizedPath.charAt(0) != '/') {
            normalizedPath = "/" + normalizedPath;
        }
        this.path = normalizedPath;
        this.key = StringUtils2.getFileName(this.path, false, false);
        java.lang.String parent = StringUtils2.getParentPath(this.path);
        // A ".bzEmpty" entry stands for the folder that contains it
        if (this.path.endsWith("/.bzEmpty")) {
            // Example: "/docs/.bzEmpty" turns into the directory "/docs", with its name recomputed
            // from that path.
            this.directory = true;
            this.path = parent;
            this.key = StringUtils2.getFileName(this.path, false, false);
            StringUtils2.getParentPath(this.path);
        }
        JSONObject fileInfo = json.optJSONObject("fileInfo");
        if (fileInfo != null) {
            java.lang.String lastModified = fileInfo.optString("src_last_modified_millis");
            if (!StringUtils2.isEmpty(lastModified)) {
                // A non-numeric value throws NumberFormatException out of the constructor.
                this.modifiedTime = Long.parseLong(lastModified);
            }
        }
        // uploadTimestamp is used when fileInfo gives no time or gives 0.
        if (this.modifiedTime == 0) {
            this.modifiedTime = json.optLong("uploadTimestamp", 0L);
        }
    }

    @Override
    public final java.lang.String getName() {
        return this.key;
    }

    public final java.lang.String getHashCode() {
        return null;
    }

    @Override
    public final AtomicBoolean getFlags() {
        return null;
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    /**
     * Leaves every field at its default: not a directory, null path and name, size and time 0.
     */
    public RemoteFileEntry() {
    }

    public final java.lang.String getEtag() {
        return "";
    }
}
