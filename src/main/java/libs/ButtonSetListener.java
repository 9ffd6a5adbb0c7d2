package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.PreferenceActivity;

/**
 * Row click in the settings' list of button sets: the rows stand in button-set order, so the
 * position is the set whose buttons are then reordered.
 */
public final class ButtonSetListener implements AdapterView.OnItemClickListener {
    public final PreferenceActivity activity;

    public ButtonSetListener(PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showReorderDialog(position);
    }
}
