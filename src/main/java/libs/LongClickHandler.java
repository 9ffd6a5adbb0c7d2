package libs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.fenbemex.activities.PreferenceActivity;
import com.fenbemex.beta.R;

/**
 * Long presses, by kind. Kind 1 on the settings screen's About row copies the installed version
 * ("v1.2  B345") to the clipboard. Kind 2 on a hash of the hash dialog shares the hash as text.
 * Other targets are not handled and leave the press to the view.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final Object target;
    public final Object value;
    public final byte kind;

    public LongClickHandler(Object target, byte kind) {
        this(target, null, kind);
    }

    public LongClickHandler(Object target, Object value, byte kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (kind == 1 && target instanceof PreferenceActivity) {
            PackageInfo info = PackageHelper.getPackageInfoByName(0, AppUtils4.packageName());
            return info != null && ((PreferenceActivity) target).copyToClipboard(PreferenceActivity.buildVersionText(info));
        }
        if (kind == 2 && target instanceof HashDialog) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, (String) value);
            ViewUtils.startIntent(view.getContext(), Intent.createChooser(intent, LocaleHelper.getString(R.string.share)), null);
            return true;
        }
        return false;
    }
}
