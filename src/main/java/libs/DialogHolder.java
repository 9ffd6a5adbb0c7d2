package libs;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.fenbemex.beta.R;

/**
 * A user name and password prompt that signs in to a storage engine (client). OK hands the two
 * fields to RenameTask kind 15 on a worker thread, which first posts ErrorPoster kind 23 to lock
 * the form, asks the engine for credentials and logs in; UiTask kind 3 then takes the outcome:
 * on success listener gets the credentials and the dialog closes, on failure the form opens
 * again for another try.
 */
public class DialogHolder extends BaseDialog {

    /** Receives the credentials of a successful sign-in. */
    public interface Listener {
        void onSubmit(Credentials credentials);
    }

    public final BaseHttp client;
    public final Listener listener;
    public final EditText userInput;
    public final EditText passwordInput;
    public View positiveButton;
    public View negativeButton;
    public boolean busy;

    public DialogHolder(Context context, String title, BaseHttp client, String user, Listener listener) {
        super(context, true, false);
        this.client = client;
        this.listener = listener;
        setContentView(ResourceIds.dialog_alert);
        setDefaultTitle(title);
        View message = findViewById(R.id.message);
        if (message != null) {
            message.setVisibility(View.GONE);
        }
        userInput = addInputLine(R.string.username, user);
        passwordInput = addInput(R.string.password, LocaleHelper.getString(R.string.password), true,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, null, null, -1, -1,
                false, LayoutParams.MATCH_PARENT, null, true, false);
        positiveButton = okButton;
        negativeButton = cancelButton;
        setAutoDismiss(false);
        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busy) {
                    return;
                }
                busy = true;
                new InterruptibleThread(new RenameTask(DialogHolder.this, "" + userInput.getText(),
                        "" + passwordInput.getText(), (byte) 15)).start();
            }
        };
    }

    /** Locks (false) or reopens (true) the form while a sign-in runs. */
    public final void refresh(boolean enabled) {
        setInputEnabled(enabled);
    }

    public final void setInputEnabled(boolean enabled) {
        userInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        positiveButton.setEnabled(enabled);
    }
}
