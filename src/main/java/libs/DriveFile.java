package libs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Google Drive file, folder or shared drive as the Drive v3 API describes it. Its remote path
 * is the colon form OAuthClientConfig.parseItem reads: parent id, id, mime type, shared drive id
 * and shortcut target id.
 */
public final class DriveFile extends CloudItem2 {
    public static final String FOLDER = "application/vnd.google-apps.folder";

    public final String parent;
    public final String id;
    public final String name;
    public final String label;
    public final String mimeType;
    public final String teamDriveId;
    public final String targetId;
    public final String hash;
    public final String thumbnailLink;
    public final boolean directory;
    public final boolean shared;
    public final long size;
    public final long modified;
    public final Object[] dimensions;
    public final List<String> parents = new ArrayList<>();
    /** The path a search hit resolves to, below the searched folder. */
    public String path;

    /** The top level ("main"), which lists the fixed pseudo-folders. */
    public DriveFile() {
        parent = id = name = label = mimeType = teamDriveId = targetId = hash = thumbnailLink = null;
        directory = true;
        shared = false;
        size = 0L;
        modified = 0L;
        dimensions = null;
    }

    public DriveFile(String parent, JSONObject json) {
        this.parent = parent;
        id = json.optString("id");
        name = json.optString("name");
        label = json.optString("custom_name", null);
        JSONObject shortcut = json.optJSONObject("shortcutDetails");
        targetId = shortcut != null ? shortcut.optString("targetId", null) : null;
        String type = json.optString("mimeType", null);
        // a shared drive has no mime type; a shortcut is shown as its target
        String kind = json.optString("kind");
        boolean drive = "drive#drive".equals(kind) || "drive#teamDrive".equals(kind);
        mimeType = drive ? FOLDER : shortcut != null ? shortcut.optString("targetMimeType", type) : type;
        directory = FOLDER.equals(mimeType);
        teamDriveId = json.optString("teamDriveId", null);
        hash = json.optString("md5Checksum", null);
        thumbnailLink = json.optString("thumbnailLink", null);
        shared = json.optBoolean("shared");
        // Google documents have no stored size: -1 marks it unknown
        size = json.has("size") ? json.optLong("size") : directory ? 0L : -1L;
        modified = RestUtils.parseDate(json.optString("modifiedTime"), GoogleDateFormats.format);
        JSONArray ids = json.optJSONArray("parents");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                parents.add(ids.optString(i));
            }
        }
        JSONObject image = json.optJSONObject("imageMediaMetadata");
        JSONObject video = json.optJSONObject("videoMediaMetadata");
        if (video != null) {
            dimensions = new Object[]{video.optInt("width"), video.optInt("height"), video.optLong("durationMillis")};
        } else if (image != null) {
            dimensions = new Object[]{image.optInt("width"), image.optInt("height")};
        } else {
            dimensions = null;
        }
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public long getModified() {
        return modified;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getRemotePath() {
        if (id == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(parent == null ? "" : parent).append(':').append(id)
                .append(':').append(mimeType == null ? "" : mimeType)
                .append(':').append(teamDriveId == null ? "" : teamDriveId);
        return targetId == null ? out.toString() : out.append(':').append(targetId).toString();
    }

    @Override
    public String getHash() {
        return hash;
    }

    @Override
    public String getMimeType() {
        return directory ? null : mimeType;
    }

    @Override
    public String getLink() {
        return thumbnailLink;
    }

    @Override
    public Object[] getDimensions() {
        return dimensions;
    }

    @Override
    public AtomicBoolean getFlags() {
        return new AtomicBoolean(shared);
    }
}
