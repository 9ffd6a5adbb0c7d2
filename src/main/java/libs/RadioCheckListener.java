/*
 * Passes a radio button's check on to its owner's RadioGroup: when a button becomes checked, the
 * group is told to check that button's id. While the group updates, this listener is detached from
 * button and reattached afterwards, so the group's own change does not call it again; unchecking
 * does nothing.
 */
package libs;

import android.widget.CompoundButton;
import android.widget.RadioButton;

public final class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final RadioButton button;
    public final RadioGroupHierarchyListener owner;

    public RadioCheckListener(RadioGroupHierarchyListener radioGroupHierarchyListener, RadioButton radioButton) {
        this.owner = radioGroupHierarchyListener;
        this.button = radioButton;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            RadioButton radioButton = this.button;
            radioButton.setOnCheckedChangeListener(null);
            int id = compoundButton.getId();
            RadioGroupHierarchyListener radioGroupHierarchyListener = this.owner;
            radioGroupHierarchyListener.radioGroup.check(id);
            radioButton.setOnCheckedChangeListener(this);
        }
    }
}
