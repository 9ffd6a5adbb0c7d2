/*
 * Dismiss listener that hands a result on when a dialog closes, chosen by kind. Kinds 0 and 1 read
 * an AtomicReference payload and pass its current value to an ErrorReporter2, so whatever an OK
 * handler stored before dismissal is what the waiting caller gets. Other kinds wrap the String
 * payload in a one-element array for a Consumer2.
 */
package libs;

import android.content.DialogInterface;

import java.io.Serializable;
import java.lang.Object;
import java.lang.String;
import java.util.concurrent.atomic.AtomicReference;

public final class DismissAction implements DialogInterface.OnDismissListener {
	
	// 0: deliver a String result, 1: deliver a Boolean result, otherwise pass the payload to a consumer
	public final byte kind;
    public final Serializable payload;
    public final Object target;

    public DismissAction(Object target, Serializable payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        byte kind = this.kind;
        Serializable payload = this.payload;
        Object target = this.target;

        switch (kind) {
            case 0:
                ((ErrorReporter2) target).setResult(((AtomicReference<String>) payload).get());
                return;
            case 1:
                ((ErrorReporter2) target).setResult(((AtomicReference<Boolean>) payload).get());
                return;
            default:
                ((Consumer2) target).accept(new Object[]{(String) payload});
        }
    }
}
