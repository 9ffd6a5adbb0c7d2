/*
 * Turns a click on one listed target entry into conversion settings. It reads the password fields,
 * the layout and charset combos and the font fields, and saves the layout index, size and font
 * under the txt_to_pdf key. It then fills a Properties object, dismisses the dialog and, 300 ms
 * later, posts an ActionRunnable on the main handler carrying the callback, output path and
 * progress object.
 */
package libs;

import android.view.View;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

public final class PdfConvertListener extends AbstractBase {

    public final ArrayList items;
    public final ArchiveJob callback;
    public final MiCombo charsetCombo;
    public final OptionDialog dialog;
    public final MiEditText keyPassword;
    public final MiEditText fontPath;
    public final MiCombo layoutCombo;
    public final MiEditText fontSize;
    public final AbstractFileSystem progress;
    public final String from;
    public final MiEditText password;
    public final String outputPath;
    public final TaskExecutor context;
    public final Properties params;

 public PdfConvertListener(TaskExecutor str, ArrayList arrayList, MiEditText miEditText, MiEditText miEditText2, MiCombo miCombo, MiEditText miEditText3, MiEditText miEditText4, MiCombo miCombo2, Properties properties, String str2, OptionDialog customDialog, ArchiveJob cancelToken, String str3, AbstractFileSystem renameTask) {
        this.context = str;
        this.items = arrayList;
        this.password = miEditText;
        this.keyPassword = miEditText2;
        this.layoutCombo = miCombo;
        this.fontSize = miEditText3;
        this.fontPath = miEditText4;
        this.charsetCombo = miCombo2;
        this.params = properties;
        this.from = str2;
        this.dialog = customDialog;
        this.callback = cancelToken;
        this.outputPath = str3;
        this.progress = renameTask;
    }

    @Override
    public final void onItemClick(View view, int i) {
        ListEntry appEntry = (ListEntry) this.items.get(i);
        String toString = this.password.getText().toString();
        String toString2 = this.keyPassword.getText().toString();
        // The clicked entry's title, lower-cased, becomes the to value.
        String lowerCase = appEntry.getTitle().toString().toLowerCase(Locale.ROOT);
        int layout = -1;
        int selectedIndex;
        // With the layout combo visible, index 0 gives -1, index 1 gives 7 and any higher index n
        // gives n - 2, e.g. 4 gives 2; when it is hidden, the saved index is 0 and the layout is
        // -1.
        if (this.layoutCombo.getVisibility() == 0) {
            selectedIndex = this.layoutCombo.getSelectedIndex();
            if (selectedIndex == 1) {
                layout = 7;
            } else if (selectedIndex != 0) {
                layout = selectedIndex - 2;
            }
        } else {
            selectedIndex = 0;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String size = ErrorUtils.appendEditableText(this.fontSize, stringBuilder, "");
        // An empty font size falls back to 12.
        if (StringUtils2.isEmpty(size)) {
            size = "12";
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        String font = ErrorUtils.appendEditableText(this.fontPath, stringBuilder2, "");
        // Saved as index/size/font, e.g. 3/14/ for index 3, size 14 and no font.
        AppImpl.storage.setCustomKey("txt_to_pdf", selectedIndex + "/" + size + "/" + font);
        String charsetName = "";
        // The charset name stays empty unless the combo is visible and its entry has a charset.
        if (this.charsetCombo.getVisibility() == 0) {
            CharsetEntry charsetEntry = (CharsetEntry) ((ListEntry) this.charsetCombo.getSelectedItem()).getDataAt(0);
            if (!(charsetEntry == null || charsetEntry.getCharset() == null)) {
                charsetName = charsetEntry.getCharset().name();
            }
        }
        Properties properties = this.params;
        // The params object passed in is filled directly, and a new one is made only when it is
        // null.
        if (properties == null) {
            properties = new Properties();
        }
        properties.put("from", this.from);
        properties.put("to", lowerCase);
        properties.put("charset", charsetName);
        Charset charset = Charsets.DEFAULT;
        // Both passwords are turned into bytes in the default charset, then go through
        // ThreadUtils.encodeWithMode with mode 11.
        properties.put("pass", ThreadUtils.encodeWithMode(11, StringUtils2.getBytesOrNull(toString, charset)));
        properties.put("keypass", ThreadUtils.encodeWithMode(11, StringUtils2.getBytesOrNull(toString2, charset)));
        properties.put("font_path", font);
        properties.put("font_size", size);
        properties.put("layout", String.valueOf(layout));
        this.dialog.dismiss();
        AppUtils4.mainHandler().postDelayed(new ActionRunnable(this, this.callback, this.outputPath, this.progress, properties, (byte) 0), 300);
    }
}
