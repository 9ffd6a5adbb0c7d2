package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.AppImpl;
import com.fenbemex.widgets.MiEditText;

import java.util.List;

/**
 * The template combo of the new-file dialog: the chosen template is remembered for the next
 * dialog (setting NEW_FILE), and the name field shows the extension the new file will get.
 */
public final class TemplateSelectListener implements AdapterView.OnItemClickListener {
    public final List templates;
    public final MiEditText nameInput;

    public TemplateSelectListener(List templates, MiEditText nameInput) {
        this.templates = templates;
        this.nameInput = nameInput;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= templates.size()) {
            return;
        }
        AppImpl.storage.putString("NEW_FILE", String.valueOf(position));
        ListEntry template = (ListEntry) templates.get(position);
        nameInput.setHint("*." + template.data[0]);
    }
}
