package libs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * File entry read from a JSON object with name, mtime, type and size fields.
 */
public final class FileEntry4 extends CloudItem2 {
    public String name;

    public boolean directory;
    public long mtime, size;

    public FileEntry4(JSONObject jsonObject) {
        name = IoUtils.normalizeName(jsonObject.optString("name"));
        // mtime is given in seconds and stored in milliseconds, e.g. 1700000000 becomes
        // 1700000000000; a missing value gives 0.
        mtime = jsonObject.optLong("mtime") * 1000;
        // Only the exact type "dir" marks a directory.
        directory = "dir".equals(jsonObject.optString("type"));
        size = jsonObject.optLong("size");
    }

    public FileEntry4() {
    }

    @Override
    public String getRemotePath() {
        return "";
    }

    public String getExtension() {
        return "";
    }

    @Override
    public String getOwner() {
        return "";
    }

    @Override
    public String getGroup() {
        return "";
    }

    @Override
    public Object[] getDimensions() {
        return null;
    }

    @Override
    public String getHash() {
        return null;
    }

    public String getTarget() {
        return null;
    }

    @Override
    public String getLink() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getModified() {
        return mtime;
    }

    @Override
    public boolean isDirectory() {
        return directory;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public AtomicBoolean getFlags() {
        return null;
    }

    @Override
    public String getComment() {
        return "";
    }

    public String getParentPath() {
        return null;
    }

    public String getCacheKey() {
        // Files key on time and size, e.g. "1700000000000:42", so a change to either gives a new
        // key; directories share the empty key.
        return directory ? "" : mtime + ":" + size;
    }
}
