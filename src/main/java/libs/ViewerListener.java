package libs;

/**
 * Callbacks of a content viewer's page loading: a link to download, a URL to load and the
 * download's progress.
 */
public interface ViewerListener {
    void onDownload(FileEntry file);

    void onLoadUrl(java.lang.String url);

    void onProgressUpdate(long downloadedBytes, long totalBytes);
}
