/*
 * On click, reads the page number typed into the text field, turns it from 1-based into a 0-based
 * index, clamps it to the page count captured at construction, and asks the reader's bridge to
 * jump there.
 */
package libs;

import android.view.View;
import android.widget.EditText;

import com.fenbemex.activities.EBookReaderActivity;
import com.fenbemex.widgets.MiEditText;

public final class PageJumpClickListener implements View.OnClickListener {
    public final EBookReaderActivity activity;
    public final MiEditText text;
    public final int index;

    public PageJumpClickListener(EBookReaderActivity bookReader1, MiEditText view, int i) {
        activity = bookReader1;
        text = view;
        index = i;
    }

    @Override
    public final void onClick(View view) {
        EBookReaderActivity bookReader1 = activity;
        EditText editText2 = text;
        int i2 = index;
        // Input "5" with 3 pages gives min(max(4, 0), 2) = 2; text that does not parse uses the
        // fallback 1 and gives page 0; with zero pages the result is -1.
        int page = Math.min(Math.max(
                AppUtils4.parseIntOr(1, editText2.getText() + "") - 1, 0), i2 - 1);
        bookReader1.bridge.jumpToPage("", page, bookReader1.readerObject);
    }

}
