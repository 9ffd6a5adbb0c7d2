package libs;

import android.app.Activity;
import android.widget.TextView;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiEditText;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskerActionTask implements VarargsPredicate {

  public final byte kind;
  public final Object first;
  public final Object second;
  public final Object third;

  public TaskerActionTask(Object arg1, Object arg2, Object arg3, byte kind) {
    this.kind = kind;
    this.first = arg1;
    this.second = arg2;
    this.third = arg3;
  }

  @Override
  public final boolean test(Object[] objArr) {
    // The kind passed to the constructor decides how the three stored objects are cast.
    switch (kind) {
      case 0:
        AtomicLong atomicLong = (AtomicLong) first;
        TextView textView = (TextView) second;
        Activity activity = (Activity) third;
        try {
          long newTime = ((Long) objArr[0]).longValue();
          // Only times after now are stored and shown, and only then is true returned. Earlier
          // times show a "not supported" toast.
          if (newTime > System.currentTimeMillis()) {
            atomicLong.set(newTime);
            textView.setText(LocaleHelper
                .formatSmartDate(atomicLong.get(), true, true));
            return true;
          }
          ToastUtils.show(activity, R.string.not_supported, 0, false);
        } catch (Throwable e) {
          AppLogger.errorFormat("TASKER", "DATE_TIME",
              StringUtils2.describe(e));
          ToastUtils.show(activity, R.string.failed, 0, false);
        }
        return false;
      case 1:
        AtomicReference atomic = (AtomicReference) first;
        FileEntry7 entry = (FileEntry7) second;
        String dir = (String) third;
        try {
          // On failure the reference keeps its previous value; this case always returns false.
          atomic.set(entry.getSource().rename(entry, dir));
        } catch (Throwable e) {
        }
        return false;
      case 2:
        BrowseDrawerController controller = (BrowseDrawerController) first;
        BaseFileModel model = (BaseFileModel) second;
        VarargsPredicate predicate = (VarargsPredicate) third;
        // The model is cleared when no argument is given or the first is Boolean true.
        if (objArr.length == 0 || (objArr[0] instanceof Boolean
            && ((Boolean) objArr[0]).booleanValue())) {
          model.clear(true);
        }
        if (controller.countItems() > 0) {
          controller.refreshAll();
          controller.setFileModel(model);
        } else {
          controller.updateBars(false);
        }
        if (predicate != null) {
          predicate.test();
        }
        return true;
      default:
        FileRenamer fileRenamer = (FileRenamer) first;
        BrowseActivity browseActivity = (BrowseActivity) second;
        TextView input = (MiEditText) third;
        int itemId = ((ListEntry) objArr[0]).itemId;
        String data = (String) ((ListEntry) objArr[0])
            .getDataAt(0);
        String data2 = (String) ((ListEntry) objArr[0])
            .getDataAt(1);
        // Id 13400 needs non-empty data; the prompt stays open after OK, leaving its handler to
        // dismiss it.
        if (itemId == 13400) {
          if (StringUtils2.isEmpty(data)) {
            ToastUtils.show(browseActivity, R.string.regex, 0,
                false);
          } else {
            MessageDialog prompt = new MessageDialog(
                browseActivity, LocaleHelper.getString(R.string.name_display),
                null, 0);
            prompt.addInputTo(R.string.enter_name, 1, null,
                null, -1, -1, true, true);
            prompt.okListener = new DialogClickHandler2(browseActivity, data,
                data2, prompt, (byte) 5);
            prompt.dismissOnOk = false;
            prompt.display(false);
          }
        } else if (itemId > 13400 && itemId < 13500) {
          input.setText(data);
          fileRenamer.nameInput.setText(data2);
          int data3 = ((Integer) ((ListEntry) objArr[0])
              .getDataAt(2)).intValue();
          int data4 = ((Integer) ((ListEntry) objArr[0])
              .getDataAt(3)).intValue();
          try {
            fileRenamer.nameInput.setSelection(data3, data4);
          } catch (Throwable e2) {
          }
          fileRenamer.nameInput.requestFocus();
        }
        return true;
    }
  }
}
