/*
 * Saves the metadata typed into a dialog's edit fields when its button is clicked. Mode 0 groups
 * each field's value under its directory tag and its numeric edit tag, then writes it as EXIF. Any
 * other mode keys non-empty values by the field's plain tag and writes them as XMP. Only a
 * successful write closes the dialog and shows a toast. A thrown error is logged and leaves the
 * dialog open for another try.
 */
package libs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClickListener implements android.view.View.OnClickListener {

    public final byte mode;
    public final MessageDialog dialog;
    public final CheckBox checkBox;
    public final ActionCallback2 callback;
    public final FileEntry7 target;

 
    public ClickListener(MessageDialog msgDialog, CheckBox checkBox, ActionCallback2 callback, FileEntry7 target, byte mode) {
        this.mode = mode;
        dialog = msgDialog;
        this.checkBox = checkBox;
        this.callback = callback;
        this.target = target;
    }
    

    @Override
    public final void onClick(View v) {
		boolean result = false;
		switch (mode) {
			case 0 :
				ArrayList<EditText> contents = dialog.getEditTexts();
				try {
					// A missing checkbox counts as unchecked, so the flag passed to the writer is
					// false.
					result = ExifWriter.writeExif(target, callback, getUpdateData(contents), checkBox != null && checkBox.isChecked());
				} catch (Throwable th) {
					AppLogger.errorTagged("EXIF", StringUtils2.toErrorText(th));
				}
				// If the write threw, result is still false, so the dialog stays open.
				if (result) {
					dialog.dismiss();
					ToastUtils.show(R.string.done);
				}
			break;
			default :
				ArrayList<EditText> confs = dialog.getEditTexts();
				try {
					Map<Integer, String> m = new HashMap<Integer, String>();
					for (EditText conf : confs) {
						// Each field's plain tag must be an Integer; a missing or other tag throws
						// here and is caught and logged below.
						int i = (Integer) conf.getTag();
						String s = conf.getText() + "";
						// Empty fields are skipped, unlike the EXIF path, which sends empty
						// strings through too.
						if (!StringUtils2.isEmpty(s)) {
							m.put(i, s);
						}
					}
					result = ExifWriter.writeXmp(target, callback, m, checkBox != null && checkBox.isChecked());
				} catch (Throwable th) {
					AppLogger.errorTagged("XMP", StringUtils2.toErrorText(th));
				}
				if (result) {
					dialog.dismiss();
					ToastUtils.show(R.string.done);
				}
			break;
		}
	}

    private Map<String, Map<Integer, String>> getUpdateData(ArrayList<EditText> contents) {
        // Linked maps keep directories and tags in field order, e.g. fields (A,1),(B,2),(A,3) give
        // {A:{1,3}, B:{2}}.
        Map<String, Map<Integer, String>> data = new LinkedHashMap<String, Map<Integer, String>>();
        int n=contents.size();
		for (int i = 0; i < n; i++) {            
            EditText text = contents.get(i);
            String dir = (String) text.getTag(R.string.name);
            int tag = (Integer) text.getTag(R.string.edit_tag);
            String newValue = text.getText() + "";

            Map<Integer, String> values = data.get(dir);
            if (values == null) {
                values = new LinkedHashMap<Integer, String>();
                data.put(dir, values);
            }

               // If two fields share a directory and tag, the later field's value replaces the
               // earlier one.
               values.put(tag, newValue);    
            
        }
        return data;
    }
   

}
