/*
 * Builds a file entry from a JSON object and exposes it through the CloudItem2 accessors. The
 * constructor reads fields with optString, so missing keys become empty strings rather than
 * errors, and keeps name, MIME type, hash, quick key, type, creation time and size. Most other
 * accessors return fixed empty strings, null or false.
 */
package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class FileItem extends CloudItem2 {
    public final String filename;
    public final String hash;
    public final String mimeType;
    public final String quickKey;
    public final long created;
    public final String fileType;
    public final long size;

    public FileItem(JSONObject json) {
        json.optString("revision");
        this.filename = json.optString("filename");
        this.mimeType = json.optString("mimetype");
        json.optString("flag");
        this.hash = json.optString("hash");
        // Parsed with RestUtils.parseDate and the shared DateFormats pattern; getModified later
        // reports this creation time.
        this.created = RestUtils.parseDate(json.optString("created"), DateFormats.dateFormat);
        json.optString("description");
        json.optString("privacy");
        this.fileType = json.optString("filetype");
        json.optString("password_protected").equalsIgnoreCase("yes");
        this.quickKey = json.optString("quickkey");
        try {
            Integer.parseInt(json.optString("views"));
        } catch (Exception e) {
        }
        try {
            Integer.parseInt(json.optString("downloads"));
        } catch (Exception e) {
        }
        long parsedSize;
        // A missing or non-numeric size falls back to 0; for example an absent key gives an empty
        // string, which Long.parseLong rejects.
        try {
            parsedSize = Long.parseLong(json.optString("size"));
        } catch (Exception e) {
            parsedSize = 0;
        }
        JSONObject links = json.optJSONObject("links");
        String viewLink = links != null ? links.optString("view") : null;
        new AtomicBoolean(!StringUtils.isEmpty(viewLink));
        this.size = parsedSize;
    }

    /**
     * Joins file type, quick key and hash with '|', for example doc|abc|h1; a missing field adds
     * an empty string, not null.
     */
    public final String getCacheKey() {
        return this.fileType + "|" + this.quickKey + "|" + this.hash;
    }

    @Override
    public final String getComment() {
        return "";
    }

    @Override
    public final AtomicBoolean getFlags() {
        return null;
    }

    @Override
    public final String getName() {
        return this.filename;
    }

    @Override
    public final Object[] getDimensions() {
        return null;
    }

    @Override
    public final String getLink() {
        return null;
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    public final String getUrl() {
        return "";
    }

    @Override
    public final String getHash() {
        return this.hash;
    }

    @Override
    public final String getOwner() {
        return "";
    }

    public final String getPath() {
        return "";
    }

    public final String getParent() {
        return null;
    }

    public final String getThumbnail() {
        return null;
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    @Override
    public final String getMimeType() {
        return this.mimeType;
    }

    @Override
    public final long getModified() {
        return this.created;
    }

    /**
     * The remote path is the quick key, while getPath returns an empty string.
     */
    @Override
    public final String getRemotePath() {
        return this.quickKey;
    }
}
