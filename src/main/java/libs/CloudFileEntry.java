/*
 * Builds a read-only file record from one JSON object and exposes it through the CloudItem2
 * accessors. The constructor reads each expected key with getString, so a missing key throws
 * JSONException, but it keeps only filename, hash, quickkey, size, mimetype and the parsed
 * creation time. The other values are read and discarded. The owner, comment, parent, thumbnail,
 * password, preview, flag and dimension accessors return fixed empty strings or null.
 */
package libs;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudFileEntry extends CloudItem2 {
    public final java.lang.String fileName;
    public final java.lang.String hash;
    public final long size;
    public final long createdTime;
    public final java.lang.String mimeType;
    public final java.lang.String quickKey;

    public CloudFileEntry(JSONObject jSONObject) throws JSONException {
        this.fileName = jSONObject.getString("filename");
        jSONObject.getString("filetype");
        jSONObject.getString("parent_folderkey");
        this.hash = jSONObject.getString("hash");
        jSONObject.getString("privacy");
        jSONObject.getString("type");
        this.quickKey = jSONObject.getString("quickkey");
        // The relevancy and size values arrive as strings. A non-numeric value makes parseInt or
        // parseLong throw NumberFormatException, which aborts construction just like a missing
        // key.
        Integer.parseInt(jSONObject.getString("relevancy"));
        this.size = Long.parseLong(jSONObject.getString("size"));
        this.mimeType = jSONObject.getString("mimetype");
        jSONObject.getString("flag");
        // This first parse of created only serves to require the key, because getString throws
        // when it is absent; its result is dropped.
        java.lang.String created = jSONObject.getString("created");
        SimpleDateFormat format = DateFormats.dateFormat;
        RestUtils.parseDate(created, format);
        // Created time is parsed with the shared date format from DateFormats.
        this.createdTime = RestUtils.parseDate(jSONObject.optString("created"), format);
        jSONObject.getString("description");
        jSONObject.getString("parent_name");
        // The key must exist, but the yes/no result is discarded, and getPassword returns null
        // regardless.
        jSONObject.getString("password_protected").equalsIgnoreCase("yes");
    }

    @Override
    public final long getModified() {
        // No separate modification timestamp is kept, so the creation time is reported as the
        // modified time.
        return this.createdTime;
    }

    @Override
    public final java.lang.String getOwner() {
        return "";
    }

    @Override
    public final java.lang.String getComment() {
        return "";
    }

    public final java.lang.String getParentName() {
        return "";
    }

    public final java.lang.String getParentKey() {
        return null;
    }

    public final java.lang.String getThumbnailUrl() {
        return "";
    }

    @Override
    public final java.lang.String getMimeType() {
        return this.mimeType;
    }

    @Override
    public final java.lang.String getHash() {
        return this.hash;
    }

    @Override
    public final java.lang.String getName() {
        return this.fileName;
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    public final java.lang.String getPassword() {
        return null;
    }

    @Override
    public final boolean isDirectory() {
        return false;
    }

    public final java.lang.String getKey() {
        return this.quickKey;
    }

    @Override
    public final java.lang.String getRemotePath() {
        // The quickkey is both the entry's key and its remote path, so anything resolving by
        // remote path receives the quickkey rather than a folder path.
        return this.quickKey;
    }

    public final java.lang.String getPreview() {
        return null;
    }

    @Override
    public final AtomicBoolean getFlags() {
        return null;
    }

    @Override
    public final java.lang.Object[] getDimensions() {
        return null;
    }
}
