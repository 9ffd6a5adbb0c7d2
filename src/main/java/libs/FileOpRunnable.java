package libs;

import android.net.Uri;

/**
 * The search bar's "search recursively" button (kind 0, on a worker thread): builds the search
 * list path for the current folder ("folder/?text=...&recursively=true&ins=true&mode=m", the form
 * ItemUtils.isSearchResult knows) and opens it in the current tab on the UI thread (kind 1). Names
 * match whatever their case, as in the typed filter; an empty query lists every file below the folder.
 */
public final class FileOpRunnable implements Runnable {
    public final BrowseDrawerController host;
    public final String query;
    public final boolean emptyQuery;
    public final byte kind;

    public FileOpRunnable(BrowseDrawerController host, String query, boolean emptyQuery, byte kind) {
        this.host = host;
        this.query = query;
        this.emptyQuery = emptyQuery;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            String folder = host.activity.getCurrentGrid().getIAdapter().path;
            int queryStart = VolumeRegistry.indexOfQueryText(folder);
            if (queryStart >= 0) {
                folder = folder.substring(0, queryStart);
            }
            String text = emptyQuery ? "" : Uri.encode(query);
            String path = StringUtil.concat(folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder, "/?text=", text,
                    "&recursively=true&ins=true&mode=" + SearchFlags.getMatchMode());
            host.activity.runOnUiThread(new FileOpRunnable(host, path, emptyQuery, (byte) 1));
            return;
        }
        host.navigateTo(host.activity.getCurrentGrid(), query, null, true, null);
    }
}
