package libs;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.beta.R;

/**
 * E-book reader steps run on the UI thread, by kind: 0 the document is ready, so the engine
 * builds the reading view at the saved page and scroll position (its listener, keyHandler, adds
 * it to mainView); 1 print: the built-in reader hands the page on screen (its web view) to the
 * print service under the book's name; 2 the key of an encrypted book was entered (pendingPath
 * holds it), so the book of the current intent is opened again; 3 the find field gets the
 * keyboard; 4 the book's name becomes the title; 5 the book can be searched, so the find bar is
 * hooked up.
 */
public final class ReaderRunnable implements Runnable {
	public final EBookReaderActivity activity;
	public final byte kind;

	public ReaderRunnable(EBookReaderActivity activity, byte kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		switch (kind) {
			case 0: {
				PdfDocumentBridge bridge = activity.bridge;
				if (bridge == null || activity.readerObject == null) {
					return;
				}
				// -16777216 and -1 are opaque black and white pages.
				bridge.createReaderUI(activity.readerObject, "epub".equals(activity.docTitle), activity.getBookSource(),
						new ColorDrawable(activity.nightMode ? -16777216 : -1), activity.savedPage, activity.savedScroll,
						activity.keyHandler, activity.bookName, activity.nightMode);
				return;
			}
			case 1: {
				if (!activity.bridge.useBuiltIn) {
					return;
				}
				EpubPagerView pager = ((ReaderPageTracker) activity.readerObject).pageSource;
				View page = pager.getPageView(pager.getCurrentItem());
				if (page instanceof VfsHost) {
					PrintHelper.print(activity, ((VfsHost) page).webView, activity.bookName);
				}
				return;
			}
			case 2:
				activity.openBook(activity.getIntent());
				return;
			case 3:
				AppUtils2.toggleKeyboard(activity, activity.searchField, true);
				return;
			case 4:
				activity.setTitle(activity.bookName);
				return;
			case 5: {
				activity.findPanel = (ViewGroup) activity.findViewById(R.id.find_layout);
				activity.searchField = (EditText) activity.findViewById(R.id.find_box);
				int[] buttons = {R.id.find_next, R.id.find_prev, R.id.find_close};
				for (int id : buttons) {
					View button = activity.findViewById(id);
					if (button != null) {
						button.setOnClickListener(activity);
					}
				}
				return;
			}
			default:
		}
	}
}
