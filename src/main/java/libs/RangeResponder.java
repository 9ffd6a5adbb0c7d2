package libs;

/**
 * Answers a file request with the whole file (200), one byte range of it (206), 304 when the
 * client's ETag still matches, or 416 for a range outside the file.
 */
public final class RangeResponder {

    public static HttpResponse serveRange(String tag, FileEntry7 entry, String range, String ifNoneMatch, boolean attachment, String mimeType) {
        try {
            String mime = mimeType != null ? mimeType : entry.getMimeType();
            long size = entry.size();
            String etag = Integer.toHexString((entry.path + entry.modified + size).hashCode());
            HttpResponse response;
            if (etag.equals(ifNoneMatch)) {
                response = HttpResponse.createResponse(mime, 304, "");
            } else if (range != null && range.startsWith("bytes=")) {
                // Only the first range of "bytes=a-b", "bytes=a-" or "bytes=-n" is served.
                String spec = range.substring(6).split(",")[0].trim();
                int dash = spec.indexOf('-');
                long start, end = size - 1;
                if (dash == 0) {
                    start = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                if (start >= size || start > end) {
                    response = HttpResponse.createResponse("text/plain", 416, SiteSelection.statusText(416));
                    response.addHeader("Content-Range", "bytes */" + size);
                    return response;
                }
                long length = end - start + 1;
                response = new HttpResponse(206, mime, new LimitedInputStream(entry.openStream(start), length), length);
                response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
            } else {
                response = new HttpResponse(200, mime, entry.openStream(0L), size);
            }
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("ETag", etag);
            if (attachment) {
                response.addHeader("Content-Disposition", "attachment; filename=\"" + entry.getName() + "\"");
            }
            return response;
        } catch (Throwable t) {
            AppLogger.errorTagged(tag, StringUtils2.stackTraceOf(t));
            return HttpResponse.createResponse("text/plain", 500, SiteSelection.statusText(500));
        }
    }
}
