package libs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * A RadioGroup whose buttons may sit in nested rows: buttons found in an added row join the
 * group, so one choice stays checked across all rows.
 */
public class CheckGroup extends RadioGroup {

    public CheckGroup(Context context) {
        super(context);
        setOnHierarchyChangeListener(new RadioGroupHierarchyListener(this));
    }

    /** Adds every RadioButton under parent, at any depth, to out. */
    public static void collectRadioButtons(ViewGroup parent, ArrayList<RadioButton> out) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                out.add((RadioButton) child);
            } else if (child instanceof ViewGroup) {
                collectRadioButtons((ViewGroup) child, out);
            }
        }
    }
}
