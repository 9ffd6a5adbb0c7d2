package libs;

import android.view.View;
import android.widget.AdapterView;

import com.fenbemex.activities.LocalizeActivity;

/**
 * Item clicks of an activity's popup list. Kind 0: the localizer's resource list; the picked row
 * (its position = the resource's index) becomes the edited resource.
 */
public final class PopupItemListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final byte kind;

    public PopupItemListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalizeActivity activity = (LocalizeActivity) target;
        activity.popup.dismiss();
        activity.selectResource(position);
    }
}
