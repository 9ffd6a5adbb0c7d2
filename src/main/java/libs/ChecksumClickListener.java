package libs;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

/**
 * Tap on a link in the update notes: kind 0 opens the download address, kinds 1 (MD5) and 2
 * (SHA-1) copy the checksum to the clipboard.
 */
public final class ChecksumClickListener implements VarargsPredicate {
    public final byte kind;
    public final String value;

    public ChecksumClickListener(byte kind, String value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public boolean test(Object... args) {
        if (kind == 0) {
            return PreferenceActivity.openUrl(null, value);
        }
        ViewUtils.copyToClipboard(value, kind == 1 ? "MD5" : "SHA-1");
        ToastUtils.show(R.string.text_copied);
        return true;
    }
}
