package libs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.print.PrintAttributes;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.FontViewerActivity;
import com.fenbemex.beta.R;

/**
 * Clicks of the font viewer. Kind 0: a font in the list offers share, open and copy to the system
 * fonts (ListClickHandler kind 1 runs the choice). Kind 1: the overflow menu, where enter-text
 * sets the preview text and print prints the list as shown.
 */
public final class FontViewerClickListener extends AbstractBase {
    public final FontViewerActivity activity;
    public final byte kind;

    public FontViewerClickListener(FontViewerActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0) {
            FontInfo info;
            synchronized (activity.entries) {
                if (position < 0 || position >= activity.entries.size()) {
                    return;
                }
                info = activity.entries.get(position);
            }
            String[] options = {ErrorUtils.appendInt(R.string.share, "\u2026", new StringBuilder()), LocaleHelper.getString(R.string.open), LocaleHelper.getString(R.string.install_font)};
            OptionDialog dialog = new OptionDialog(activity, info.name, null);
            dialog.setItems(options, new ListClickHandler(activity, dialog, info, (byte) 1));
            dialog.show();
            return;
        }
        ListEntry entry = (ListEntry) parent.getItemAtPosition(position);
        if (activity.popup != null) {
            activity.popup.dismiss();
        }
        if (entry.itemId == R.id.menu_enter_text) {
            new InterruptibleThread(() -> {
                String text = MessageDialog.promptText(activity, LocaleHelper.getString(R.string.enter_text), null, R.string.enter_text, InputType.TYPE_CLASS_TEXT, LocaleHelper.getString(R.string.ok), LocaleHelper.getString(R.string.cancel));
                if (!StringUtils2.isEmpty(text)) {
                    activity.runOnUiThread(() -> {
                        activity.previewText = text;
                        AppImpl.storage.putString("font_text", text);
                        if (activity.listView.getAdapter() instanceof ArrayAdapter) {
                            ((ArrayAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        } else if (entry.itemId == R.id.menu_print) {
            View list = activity.listView;
            if (list.getWidth() > 0 && list.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
                list.draw(new Canvas(bitmap));
                PrintHelper.printBitmap(activity, bitmap, LocaleHelper.getString(R.string.font_viewer), PrintAttributes.MediaSize.ISO_A4);
            }
        }
    }
}
