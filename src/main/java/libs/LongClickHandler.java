package libs;

import android.content.pm.PackageInfo;
import android.view.View;

import com.fenbemex.activities.PreferenceActivity;

/**
 * Long presses, by kind. Kind 1 on the settings screen's About row copies the installed version
 * ("v1.2  B345") to the clipboard. Other targets are not handled and leave the press to the view.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final Object target;
    public final byte kind;

    public LongClickHandler(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        if (kind == 1 && target instanceof PreferenceActivity) {
            PackageInfo info = PackageHelper.getPackageInfoByName(0, AppUtils4.packageName());
            return info != null && ((PreferenceActivity) target).copyToClipboard(PreferenceActivity.buildVersionText(info));
        }
        return false;
    }
}
