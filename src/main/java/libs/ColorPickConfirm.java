package libs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

/**
 * OK of the colour picker: builds the colour from the hex and alpha fields and hands it to the
 * success callback. The dialog closes when the callback accepts it, or when cancelOnDecline is
 * set; an unreadable value only shows an error.
 */
public final class ColorPickConfirm implements View.OnClickListener {
    public final HsvColorPicker picker;
    public final boolean cancelOnDecline;
    public final VarargsPredicate successCallback;
    public final BaseDialog dialog;
    public final Activity activity;

    public ColorPickConfirm(HsvColorPicker picker, boolean cancelOnDecline, VarargsPredicate successCallback,
            BaseDialog dialog, Activity activity) {
        this.picker = picker;
        this.cancelOnDecline = cancelOnDecline;
        this.successCallback = successCallback;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int color;
        try {
            String hex = ((TextView) dialog.findViewById(R.string.color)).getText().toString().trim();
            String alphaText = ((TextView) dialog.findViewById(R.string.alpha)).getText().toString().trim();
            int alpha = alphaText.length() == 0 ? 255 : Integer.parseInt(alphaText);
            if (hex.length() != 6 || alpha < 0 || alpha > 255) {
                throw new NumberFormatException(hex);
            }
            color = (alpha << 24) | Integer.parseInt(hex, 16);
        } catch (RuntimeException e) {
            ToastUtils.showError(activity, LocaleHelper.getString(R.string.error), 0, false);
            return;
        }
        picker.setColor(color);
        PreferenceActivity.colorPicked = true;
        if (successCallback.test(color) || cancelOnDecline) {
            dialog.dismiss();
        }
    }
}
