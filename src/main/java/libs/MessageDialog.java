/*
 * Alert-style dialog built on BaseDialog, plus static helpers that ask for confirmation or text
 * from a background thread. The helpers post dialog construction with runOnUiThread, then take the
 * answer from an ErrorReporter2's getResult. The dialog's OK, cancel and dismiss listeners fill
 * that ErrorReporter2. Calls are serialized on MessageDialog.class, so concurrent callers take
 * turns.
 */
package libs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.lang.String;
import java.util.concurrent.atomic.AtomicReference;

public final class MessageDialog extends BaseDialog {

    /**
     * An icon id above 0 gives an icon title, otherwise a plain one. An empty message hides the
     * message view.
     */
    public MessageDialog(Context context, String title, String message, int iconResId) {
        super(context, true, true);
        setContentView(ResourceIds.dialog_alert);
        if (iconResId > 0) {
            setTitleWithRes(iconResId, title);
        } else {
            setDefaultTitle(title);
        }
        TextView msgTv = (TextView) findViewById(R.id.message);
        if (!StringUtils2.isEmpty(message)) {
            Typeface typeface = ThemeUtils.typeface;
            msgTv.setTypeface(typeface);
            msgTv.setTextSize(0, DisplayUtils.titleTextSize);
            // 5 and 3 are Gravity.RIGHT and Gravity.LEFT, chosen by whether the locale is
            // right-to-left.
            msgTv.setGravity(LocaleHelper.rtl ? 5 : 3);
            int accentColor = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
            // From the first newline on, the text is secondary-coloured, medium-sized and normally
            // aligned. A leading newline is dropped first, so "\nDetails" is all secondary, while
            // in "Title\nMore" only "Title" stays plain.
            int markerIndex = message.indexOf("\n");
            if (markerIndex >= 0) {
                if (markerIndex == 0) {
                    message = message.substring(1);
                }
                SpannableStringBuilder span = new SpannableStringBuilder(message);
                // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                span.setSpan(new ForegroundColorSpan(accentColor), markerIndex, message.length(), 33);
                span.setSpan(new AbsoluteSizeSpan(DisplayUtils.mediumTextSize), markerIndex, message.length(), 33);
                span.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), markerIndex, message.length(), 33);
                msgTv.setText(span);
            } else {
                msgTv.setText(message);
            }
        } else {
            msgTv.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is built by SaveTextTask kind 0. A null result fails on unboxing inside the try,
     * so like any other throw it is logged and gives false.
     */
    public static boolean confirm(Activity activity, String title, String message, String positiveButton, String negativeButton, String checkboxSetting) {
        boolean ret = false;
        synchronized (MessageDialog.class) {
            ErrorReporter2 result = new ErrorReporter2((byte) 23);
            activity.runOnUiThread(new SaveTextTask(activity, title, message, positiveButton, negativeButton, checkboxSetting, result));
            try {
                return (Boolean) result.getResult();
            } catch (Throwable ex) {
                AppLogger.errorTagged("DLG", StringUtils2.stackTraceOf(ex));
            }
            return ret;
        }
    }

    /**
     * If reading the result throws, it is logged and "" is returned. A throw while creating the
     * reporter or posting the dialog returns null instead.
     */
    public static String promptText(final Activity activity, final String title, final String message, final int labelResId, final int inputType, final String okText, final String cancelText) {
        synchronized (MessageDialog.class) {
            try {
                final ErrorReporter2 result = new ErrorReporter2((byte) 23);
                activity.runOnUiThread(() -> showInputDialog(activity, title, message, okText, cancelText, inputType, labelResId, result));
                try {
                    return (String) result.getResult();
                } catch (Throwable ex) {
                    AppLogger.errorTagged("DLG", StringUtils2.stackTraceOf(ex));
                }
            } catch (Throwable th) {
                AppLogger.errorTagged("GET_PASS", StringUtils2.stackTraceOf(th));
                return null;
            }
        }
        return "";
    }

    /**
     * Both prompt and askText pass their arguments unchanged to promptText.
     */
    public static String prompt(Activity activity, String title, String message, int labelResId, int inputType, String okText, String cancelText) {
        return promptText(activity, title, message, labelResId, inputType, okText, cancelText);
    }

    public static String askText(Activity activity, String title, String message, int labelResId, int inputType, String okText, String cancelText) {
        return promptText(activity, title, message, labelResId, inputType, okText, cancelText);
    }

    /**
     * Called on the UI thread by promptText; an inputType of -1 adds no field and leaves editText
     * null. resultRef starts as "" and the dismiss listener reports it, so closing without OK
     * delivers "". dismissOnOk is false, which leaves closing to the OK listener.
     */
    public static void showInputDialog(Activity activity, String title, String message, String okText, String cancelText, int inputType, int labelResId, ErrorReporter2 result) {
        MessageDialog dialog = new MessageDialog(activity, title, message, 0);
        dialog.setOkText(okText);
        dialog.setCancelText(cancelText);
        dialog.setCancelable(true);
        MiEditText editText = null;
        if (inputType != -1) {
            editText = dialog.addInput(labelResId, LocaleHelper.getString(labelResId), true, inputType, "", null, null, -1, -1, true, -1, null, false, false);
        }
        AtomicReference<String> resultRef = new AtomicReference<>();
        resultRef.set("");
        dialog.okListener = new DialogClickListener(editText, labelResId, resultRef, dialog, result);
        dialog.cancelListener = new RunClickListener(result, (byte) 0);
        dialog.setOnDismissListener(new DismissAction(result, resultRef, (byte) 0));
        dialog.dismissOnOk = false;
        dialog.showDialog(false);
    }

    /**
     * Keeps the input-shown state in the activity's inputShown field, which isInputShown reads
     * back.
     */
    @Override
    public final void setRunning(boolean active) {
        activity.inputShown = active;
    }

    /** Compact rows drop the content's side padding, as in OptionDialog. */
    public final void setCompact(boolean compact) {
        int pad = compact ? 0 : DisplayUtils.size10;
        contentView.setPadding(pad, contentView.getPaddingTop(), pad, contentView.getPaddingBottom());
    }

    @Override
    public final boolean isInputShown() {
        return activity.inputShown;
    }
}
