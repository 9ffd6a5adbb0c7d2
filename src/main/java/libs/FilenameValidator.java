package libs;

import android.widget.CompoundButton;

import com.fenbemex.beta.R;

/**
 * The "Filename" box of the AESCrypt encrypt/decrypt dialog: turning it on tells the user that the
 * job also codes the file names (the job reads the box's state itself).
 */
public final class FilenameValidator implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            ToastUtils.show(button.getContext(), R.string.encrypt_file_names, 0, false);
        }
    }
}
