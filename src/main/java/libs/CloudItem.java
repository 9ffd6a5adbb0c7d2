/*
 * Holds one file or folder entry parsed from a cloud listing's JSON object and exposes it through
 * the CloudItem2 getters. The JSON constructor reads each field once; missing string keys become
 * empty strings and a missing size becomes 0, because it uses optString and optLong. The entry is
 * identified by its id, and several path, owner and link getters return fixed empty strings or
 * null.
 */
package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class CloudItem extends CloudItem2 {
    public final java.lang.String itemId;
    public java.lang.String name;
    public long modifiedAt;
    public java.lang.String type;
    public java.lang.String sha1;
    public long size;
    public AtomicBoolean sharedFlag;
    public java.lang.String etag;

    public CloudItem(JSONObject jSONObject) {
        itemId = jSONObject.optString("id");
        name = jSONObject.optString("name");
        modifiedAt = RestUtils.parseDate(jSONObject.optString("modified_at"), IsoDateFormats2.isoFormat);
        type = jSONObject.optString("type");
        sha1 = jSONObject.optString("sha1");
        size = jSONObject.optLong("size");
        JSONObject optJSONObject = jSONObject.optJSONObject("shared_link");
        // The item counts as shared only when a shared_link object exists and its access value is
        // "open" in any letter case; a missing link or any other access value gives false.
        boolean equalsIgnoreCase = optJSONObject != null ? "open".equalsIgnoreCase(optJSONObject.optString("access")) : false;
        sharedFlag = new AtomicBoolean(equalsIgnoreCase);
        etag = jSONObject.optString("etag");
    }


    @Override
    public final boolean isDirectory() {
        java.lang.String str = type;
        return str != null && str.equals("folder");
    }


    @Override
    public final java.lang.String getHash() {
        return sha1;
    }


    public final java.lang.String getVersionKey() {
        // Joins id and etag with a colon, e.g. id "42" and etag "3" give "42:3", so the key
        // changes whenever the etag does.
        return itemId + ":" + etag;
    }


    @Override
    public final long getModified() {
        return modifiedAt;
    }


    @Override
    public final java.lang.String getName() {
        return name;
    }


    @Override
    public final AtomicBoolean getFlags() {
        return sharedFlag;
    }


    @Override
    public final long getSize() {
        return size;
    }


    @Override
    public final java.lang.String getRemotePath() {
        return itemId;
    }


    public final java.lang.String getPath() {
        return "";
    }


    public final java.lang.String getParentId() {
        return null;
    }


    @Override
    public final java.lang.String getOwner() {
        return "";
    }


    @Override
    public final java.lang.String getMimeType() {
        return "";
    }


    @Override
    public final java.lang.String getComment() {
        return "";
    }


    public final java.lang.String getThumbnailUrl() {
        return null;
    }


    @Override
    public final java.lang.Object[] getDimensions() {
        return null;
    }


    public final java.lang.String getDownloadUrl() {
        return null;
    }


    @Override
    public final java.lang.String getLink() {
        return null;
    }



    public CloudItem() {
        // Leaves every field but itemId at its default, so getFlags returns null and isDirectory
        // returns false for an item built this way.
        itemId = "0";
    }
}
