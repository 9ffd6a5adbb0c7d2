package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class FileItem extends DriveNode {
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
        this.created = RestUtils.parseDate(json.optString("created"), DateFormats.CREATED_FORMAT);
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

    @Override // libs.DriveNode
    public final String getCacheKey() {
        return this.fileType + "|" + this.quickKey + "|" + this.hash;
    }

    @Override // libs.DriveNode
    public final String getDescription() {
        return "";
    }

    @Override // libs.DriveNode
    public final AtomicBoolean getSyncFlag() {
        return null;
    }

    @Override // libs.DriveNode
    public final String getFilename() {
        return this.filename;
    }

    @Override // libs.DriveNode
    public final Object[] getExtras() {
        return null;
    }

    @Override // libs.DriveNode
    public final String getLink() {
        return null;
    }

    @Override // libs.DriveNode
    public final long getSize() {
        return this.size;
    }

    @Override // libs.DriveNode
    public final String getUrl() {
        return "";
    }

    @Override // libs.DriveNode
    public final String getHash() {
        return this.hash;
    }

    @Override // libs.DriveNode
    public final String getOwner() {
        return "";
    }

    @Override // libs.DriveNode
    public final String getPath() {
        return "";
    }

    @Override // libs.DriveNode
    public final String getParent() {
        return null;
    }

    @Override // libs.DriveNode
    public final String getThumbnail() {
        return null;
    }

    @Override // libs.DriveNode
    public final boolean isFolder() {
        return false;
    }

    @Override // libs.DriveNode
    public final String getMimeType() {
        return this.mimeType;
    }

    @Override // libs.DriveNode
    public final long getCreated() {
        return this.created;
    }

    @Override // libs.DriveNode
    public final String getQuickKey() {
        return this.quickKey;
    }
}
