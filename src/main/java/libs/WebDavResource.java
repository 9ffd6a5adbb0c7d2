/*
 * Turns one WebDAV response entry into a cloud item with a decoded href, a path with the trailing
 * slash removed, an encoded path, a modification time, a content type, a resource type, a length,
 * an etag and an optional checksum. Each property is read in its own try block, so a failure there
 * logs under the WEBDAV tag and falls back to a default instead of aborting. Only errors outside
 * those blocks reach the outer catch, which logs and rethrows them. isDirectory and getSize then
 * derive directory status and size from the stored fields.
 */
package libs;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WebDavResource extends CloudItem2 {
    public final java.lang.String contentType;
    public final long contentLength;
    public final long lastModified;
    public final java.lang.String resourceType;
    public final java.lang.String href;
    public final java.lang.String path;
    public final java.lang.String encodedPath;
    public java.lang.String etag = "";
    public java.lang.String md5 = "";
    public java.lang.String sha1 = "";
    public java.lang.String sha256 = "";

    public WebDavResource(DavResponse href) throws Exception {
        try {
            java.lang.String url = href.url;
            PropNode props = href.props;
            // A null url is also set to "" on the passed DavResponse, so the caller's object
            // changes as well.
            if (url == null) {
                href.url = "";
                url = "";
            }
            this.href = IoUtils.decode(url);
            // Removes one trailing slash: "/a/b/" becomes "/a/b", "/" becomes "", and "/a//"
            // becomes "/a/".
            this.path = this.href.endsWith("/") ? this.href.substring(0, this.href.length() - 1) : this.href;
            this.encodedPath = BaseHttp.encodePath(this.path);
            long modified;
            try {
                java.lang.String value = null;
                if (props != null) {
                    value = ((PropTuple) props.value).lastModified;
                    // Without props, value stays null and parseDate returns 0. A present but empty
                    // lastModified is turned into "0" before parsing.
                    if (StringUtils2.isEmpty(value)) {
                        value = "0";
                    }
                }
                modified = parseDate(value);
            } catch (Throwable error) {
                AppLogger.errorTagged("WEBDAV", "3> " + error.toString());
                modified = 0L;
            }
            this.lastModified = modified;
            java.lang.String type;
            try {
                java.lang.String c = props != null ? ((PropTuple) props.value).contentType : null;
                if (c == null) {
                    // The check uses href rather than path, because path has already lost its
                    // trailing slash. So "/docs/" with no content type becomes a directory.
                    c = this.href.endsWith("/") ? "httpd/unix-directory" : "application/octet-stream";
                }
                type = c;
            } catch (Throwable error) {
                AppLogger.errorTagged("WEBDAV", "4> " + error.toString());
                type = "application/octet-stream";
            }
            this.contentType = type;
            java.lang.String collection = null;
            try {
                // resourceType may stay null; isDirectory handles null.
                collection = props != null ? ((PropTuple) props.value).resourceType : null;
            } catch (Throwable error) {
                AppLogger.errorTagged("WEBDAV", "5> " + error.toString());
            }
            this.resourceType = collection;
            long length;
            try {
                // A missing or unparsable length falls back to 0 through the default passed to
                // parseLongOr.
                length = props != null ? AppUtils4.parseLongOr(0L, ((PropTuple) props.value).contentLength) : 0L;
            } catch (Throwable error) {
                AppLogger.errorTagged("WEBDAV", "6> " + error.toString());
                length = 0L;
            }
            this.contentLength = length;
            try {
                // This can replace the "" default with null when the property is null, so getEtag
                // may return null while getEtagOrNull maps both null and empty to null.
                this.etag = props != null ? ((PropTuple) props.value).etag : "";
            } catch (Throwable ignored) {
            }
            try {
                if (props != null) {
                    java.lang.String fullCks = ((PropTuple) props.value).checksum;
                    if (fullCks != null) {
                        // Checksum is given as "algorithm:value"
                        int idx = fullCks.indexOf(58);
                        // Requiring idx > 0 rejects an empty algorithm name such as ":abc". For
                        // "SHA256:ff01", algo lower-cases to "sha256" and v is "ff01". Other
                        // algorithm names are ignored.
                        if (idx > 0) {
                            java.lang.String algo = fullCks.substring(0, idx);
                            java.lang.String v = fullCks.substring(idx + 1);
                            if (!StringUtils2.isEmpty(v)) {
                                switch (algo.toLowerCase(Locale.ROOT)) {
                                    case "md5":
                                        this.md5 = v;
                                        break;
                                    case "sha1":
                                        this.sha1 = v;
                                        break;
                                    case "sha256":
                                        this.sha256 = v;
                                        break;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable error) {
                AppLogger.errorTagged("WEBDAV", "7> " + error.toString());
            }
        } catch (Throwable error) {
            AppLogger.errorTagged("WEBDAV", "2> " + error);
            if (error instanceof Exception) {
                throw ((Exception) error);
            }
            throw new Exception(StringUtils2.errorMessage(error));
        }
    }

    /**
     * Returns epoch milliseconds. A null value, or one HttpDates cannot parse, yields 0, and the
     * second case is also logged.
     */
    public static long parseDate(java.lang.String value) {
        if (value == null) {
            return 0L;
        }
        Date date = HttpDates.parseDate(value);
        if (date != null) {
            return date.getTime();
        }
        AppLogger.errorTagged("ParseDate", "Unparseable date: \"" + value + "\"");
        return 0L;
    }

    /**
     * The following getters return fixed values: null or "", and none of them reads the parsed
     * response.
     */
    public final java.lang.String getThumbnailUrl() {
        return null;
    }

    public final java.lang.String getId() {
        return null;
    }

    public final java.lang.String getParentId() {
        return "";
    }

    @Override
    public final java.lang.String getOwner() {
        return "";
    }

    @Override
    public final java.lang.Object[] getDimensions() {
        return null;
    }

    @Override
    public final java.lang.String getLink() {
        return null;
    }

    @Override
    public final AtomicBoolean getFlags() {
        return null;
    }

    @Override
    public final long getModified() {
        return this.lastModified;
    }

    @Override
    public final long getSize() {
        // Directories report 0 whatever contentLength holds.
        return isDirectory() ? 0L : this.contentLength;
    }

    @Override
    public final boolean isDirectory() {
        // The content type is compared without regard to case. Otherwise any resourceType text
        // containing "collection" marks a directory.
        if ("httpd/unix-directory".equalsIgnoreCase(this.contentType)) {
            return true;
        }
        java.lang.String type = this.resourceType;
        return type != null && type.contains("collection");
    }

    public final java.lang.String getEncodedPath() {
        return this.encodedPath;
    }

    @Override
    public final java.lang.String getRemotePath() {
        return this.path;
    }

    public final java.lang.String getEtagOrNull() {
        java.lang.String value = this.etag;
        if (StringUtils2.isEmpty(value)) {
            return null;
        }
        return value;
    }

    public final java.lang.String getMd5() {
        return this.md5;
    }

    public final java.lang.String getSha1() {
        return this.sha1;
    }

    public final java.lang.String getSha256() {
        return this.sha256;
    }

    public final java.lang.String getEtag() {
        return this.etag;
    }
}
