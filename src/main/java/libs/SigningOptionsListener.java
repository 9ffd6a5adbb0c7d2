package libs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.fenbemex.activities.BrowseActivity;

/**
 * A key picked in the sign dialog: the sign task gets the key name and the signature schemes
 * checked (V1 JAR, V2, V3 APK signing) and runs on a worker thread.
 */
public final class SigningOptionsListener extends AbstractBase {
    public final CheckBox schemeV1;
    public final CheckBox schemeV2;
    public final CheckBox schemeV3;
    public final BrowseActivity activity;
    public final SignTask task;

    public SigningOptionsListener(CheckBox schemeV1, CheckBox schemeV2, CheckBox schemeV3, BrowseActivity activity,
            SignTask task) {
        this.schemeV1 = schemeV1;
        this.schemeV2 = schemeV2;
        this.schemeV3 = schemeV3;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        task.keyName = String.valueOf(item instanceof ListEntry ? ((ListEntry) item).getTitle() : item);
        // Hidden boxes (V2/V3 before Android 7) count as unchecked.
        task.v1 = schemeV1.isChecked();
        task.v2 = schemeV2.getVisibility() == View.VISIBLE && schemeV2.isChecked();
        task.v3 = schemeV3.getVisibility() == View.VISIBLE && schemeV3.isChecked();
        new WorkerThread(task).start();
    }
}
