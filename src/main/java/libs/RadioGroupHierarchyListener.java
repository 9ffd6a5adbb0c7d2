/*
 * Keeps a CheckGroup aware of RadioButtons nested inside ViewGroups that are added as its direct
 * children. When such a container is added, every RadioButton found by collectRadioButtons is
 * given an id if it lacks one, is checked in the group if it is already checked, and gets a
 * RadioCheckListener. When the container is removed, those listeners are cleared.
 */
package libs;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Iterator;

public final class RadioGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final CheckGroup radioGroup;

    public RadioGroupHierarchyListener(CheckGroup group) {
        this.radioGroup = group;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (parent == this.radioGroup && (child instanceof ViewGroup)) {
            ArrayList<RadioButton> radioButtons = new ArrayList<>();
            CheckGroup.collectRadioButtons((ViewGroup) child, radioButtons);
            Iterator it = radioButtons.iterator();
            while (it.hasNext()) {
                RadioButton radioButton = (RadioButton) it.next();
                int id = radioButton.getId();
                // A missing id (-1) is replaced because the group checks buttons by id, and before
                // API 17 the button's hash code serves as the id.
                if (id == -1) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        id = View.generateViewId();
                    } else {
                        id = radioButton.hashCode();
                    }
                    radioButton.setId(id);
                }
                // Buttons that were checked before being added are checked in the group by their
                // id.
                if (radioButton.isChecked()) {
                    this.radioGroup.check(id);
                }
                radioButton.setOnCheckedChangeListener(new RadioCheckListener(this, radioButton));
            }
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // As in onChildViewAdded, direct children that are not ViewGroups are ignored.
        if (parent == this.radioGroup && (child instanceof ViewGroup)) {
            ArrayList<RadioButton> radioButtons = new ArrayList<>();
            CheckGroup.collectRadioButtons((ViewGroup) child, radioButtons);
            Iterator it = radioButtons.iterator();
            while (it.hasNext()) {
                ((RadioButton) it.next()).setOnCheckedChangeListener(null);
            }
        }
    }
}
