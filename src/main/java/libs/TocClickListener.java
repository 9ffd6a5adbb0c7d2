package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.ContentViewerActivity;

/**
 * The content viewer's table of contents: a click shows the entries in the activity's popup, and
 * picking one opens it. Kind 0 entries hold a page path and kind 2 a page key (both loaded into
 * the web view); kind 1 entries hold a PDF page, -1 being "Go to", which the reader opens at.
 */
public final class TocClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final ContentViewerActivity activity;
    public final MenuItemAdapter adapter;
    public final byte kind;

    public TocClickListener(ContentViewerActivity activity, MenuItemAdapter adapter, byte kind) {
        this.activity = activity;
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.popup.setAdapter(adapter);
        activity.popup.setItemClickListener(this);
        activity.popup.show(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.popup.dismiss();
        ListEntry entry = (ListEntry) adapter.getItems().get(position);
        if (kind == 1) {
            int page = Math.max(0, (Integer) entry.getDataAt(0));
            activity.pdfReader.createReaderUI(activity.pdfDocument, false, activity.currentEntry, null, page, 0, null,
                    activity.currentEntry.getName(), false);
            return;
        }
        String page = (String) entry.getDataAt(0);
        activity.currentPage = page;
        activity.scrollPosition = 0;
        activity.webView.loadDelayed(IoUtils.toUrl(page), activity.charset.name());
    }
}
