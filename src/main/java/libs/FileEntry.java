/*
 * Holds one remote file entry parsed from a JSON object, in one of several field layouts chosen by
 * kind. The JSON constructor fills the shared fields differently per kind, and the getters switch
 * on kind to undo that mapping. For kind 1, name holds fs_id, hash holds the full path and path
 * holds the bare file name. The extra field holds a String for some kinds and an AtomicBoolean for
 * kind 2, so each getter casts it according to kind.
 */
package libs;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class FileEntry extends CloudItem2
{
    public final byte kind;
    public String name;
    public String hash;
    public String path;
    public Serializable extra;
    public long size;
    public long modifiedTime;
    public boolean isDirectory;

    /**
     * Kind 1 with name "0", so getId returns "0" for an entry built this way.
     */
    public FileEntry() {
        kind = 1;
        name = "0";
    }

    public FileEntry(final byte b) {
        kind = b;
    }

    public FileEntry(final JSONObject o, final byte b){
        kind = b;
        switch (b){
            case 1:{
                name = o.optString("fs_id");
                hash = o.optString("path");
                path = StringUtils2.getFileName(hash, false, false);
                // mtime arrives in seconds and is stored in milliseconds; 1700 becomes 1,700,000.
                modifiedTime = o.optLong("mtime") * 1000L;
                this.isDirectory = o.optInt("isdir") == 1;
                // For kind 1 the md5 goes into extra, and getHash returns it from there.
                extra = o.optString("md5", "");
                size = o.optLong("size");
                return;
            }
            case 2:{
                o.optInt("fileid");
                path = o.optString("path");
                name = o.optString("name");
                modifiedTime = RestUtils.parseDate(o.optString("modified"), CloudDateFormats.MODIFIED_FORMAT);
                isDirectory = o.optBoolean("isfolder");
                hash = o.optString("hash", "");
                size = o.optLong("size");
                // The isshared flag is boxed so that getFlags can return it.
                extra = new AtomicBoolean(o.optBoolean("isshared"));
                return;
            }
            // Every other kind derives the name from the path, keeps md5 in hash and sha1 in
            // extra. getExtra returns extra only for kind 0.
            default:{
                path = o.optString("path");
                name = StringUtils2.getFileName(path, false, false);
                modifiedTime = RestUtils.parseDate(o.optString("modified"), DateFormats3.RFC_822_FORMAT);
                isDirectory = o.optBoolean("is_dir");
                hash = o.optString("md5", "");
                extra = o.optString("sha1", "");
                // bytes comes as a string. If it is missing or not a number, the exception is
                // swallowed and size stays 0.
                try {
                    size = Long.parseLong(o.optString("bytes"));
                } catch (Exception e) {
                }
                return;
            }
        }
    }

    public final String getPreview()
    {
        return null;
    }

    @Override
    public final boolean isDirectory()
    {
        return isDirectory;
    }

    @Override
    public final String getMimeType()
    {
        return "";
    }

    public final String getExtension()
    {
        return "";
    }

    @Override
    public final String getHash() {
        // Kind 1 keeps its md5 in extra, so it is read from there. All other kinds return the hash
        // field.
        switch (kind) {
            case 0:
                return hash;
            case 1:
                return (String) extra;
            default:
                return hash;
        }
    }

    public final String getExtra()
    {
        switch (kind) {
            case 0:
                return (String) extra;
            default:
                return "";
        }
    }

    @Override
    public final String getOwner()
    {
        return "";
    }

    public final String getId()
    {
        switch (kind) {
            case 1:
                return name;
            default:
                return "";
        }
    }

    @Override
    public final long getModified()
    {
        return modifiedTime;
    }

    @Override
    public final String getLink()
    {
        return null;
    }

    @Override
    public final Object[] getDimensions()
    {
        return null;
    }

    public final String getParentId()
    {
        return null;
    }

    @Override
    public final String getName()
    {
        switch (kind) {
            case 1:
                return path;
            default:
                return name;
        }
    }

    @Override
    public final String getRemotePath()
    {
        switch (kind) {
            case 1:
                return hash;
            default:
                return path;
        }
    }

    @Override
    public final AtomicBoolean getFlags()
    {
        // Returns the AtomicBoolean that the kind 2 constructor stores. Kinds 0 and 1 return null.
        switch (kind) {
            case 0:
                return null;
            case 1:
                return null;
            default:
                return (AtomicBoolean) extra;
        }
    }

    @Override
    public final long getSize()
    {
        return size;
    }

    public final String getRevision()
    {
        return "";
    }
}
