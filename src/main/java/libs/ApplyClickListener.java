/*
 * Click handler that captures three combo-and-edit pairs, four check boxes, two flags, a string, a
 * list, a shared AtomicInteger and a message callback when it is built. On every click it hands
 * all of them, unchanged, to TaggedWrapper.startDuplicateSearch, and the clicked view itself is
 * ignored. Widgets, counter and list are held by reference, so the callee sees their state at
 * click time, and any change it makes to the counter or the list is visible to everyone else
 * holding them.
 */
package libs;

import android.view.View;
import android.widget.CheckBox;

import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApplyClickListener implements View.OnClickListener {
    public final MiCombo firstCombo;
    public final AtomicInteger counter;
    public final MiEditText firstEdit;
    public final MiCombo secondCombo;
    public final MiEditText secondEdit;
    public final MiCombo thirdCombo;
    public final MiEditText thirdEdit;
    public final CheckBox firstCheck;
    public final boolean firstFlag;
    public final CheckBox secondCheck;
    public final CheckBox thirdCheck;
    public final CheckBox fourthCheck;
    public final String text;
    public final ArrayList items;
    public final ShowMessageCallback callback;
    public final boolean secondFlag;

    /**
     * Stores each argument as given, with no checks. The two booleans are fixed at this point,
     * while the widgets are read later through their references.
     */
    public ApplyClickListener(MiCombo firstCombo, AtomicInteger counter, MiEditText firstEdit, MiCombo secondCombo, MiEditText secondEdit, MiCombo thirdCombo, MiEditText thirdEdit, CheckBox firstCheck, boolean firstFlag, CheckBox secondCheck, CheckBox thirdCheck, CheckBox fourthCheck, String text, ArrayList items, ShowMessageCallback callback, boolean secondFlag) {
        this.firstCombo = firstCombo;
        this.counter = counter;
        this.firstEdit = firstEdit;
        this.secondCombo = secondCombo;
        this.secondEdit = secondEdit;
        this.thirdCombo = thirdCombo;
        this.thirdEdit = thirdEdit;
        this.firstCheck = firstCheck;
        this.firstFlag = firstFlag;
        this.secondCheck = secondCheck;
        this.thirdCheck = thirdCheck;
        this.fourthCheck = fourthCheck;
        this.text = text;
        this.items = items;
        this.callback = callback;
        this.secondFlag = secondFlag;
    }

    @Override
    public final void onClick(View view) {
        ShowMessageCallback showMessageCallback = this.callback;
        boolean z = this.secondFlag;
        // Arguments go out in the same order as the constructor's parameters, so adding a field
        // means changing both places.
        TaggedWrapper.startDuplicateSearch(this.firstCombo, this.counter, this.firstEdit, this.secondCombo, this.secondEdit, this.thirdCombo, this.thirdEdit, this.firstCheck, this.firstFlag, this.secondCheck, this.thirdCheck, this.fourthCheck, this.text, this.items, showMessageCallback, z);
    }
}
