/*
 * Handles item clicks in a menu whose behaviour is fixed by the mode byte given at construction.
 * In mode 0 a click starts a waiting task through TaskRunner, and ActionCallback3 is told whether
 * the first item was picked. In any other mode, item 0 opens a MessageDialog for a new gocryptfs
 * volume and item 1 opens one for an EncFS volume. Both dialogs collect cipher options, a name and
 * a password typed twice. Each then hands its option controls, the grid, an ElementBinder and the
 * dialog itself to the matching explorer's static okListener. Other positions do nothing.
 */
package libs;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.CheckBox;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;
import com.fenbemex.widgets.MiEditText;

import java.util.ArrayList;
import java.util.regex.Pattern;

public final class CipherOptionClickListener extends AbstractBase {
   public final BrowseGridView callback;
   /**
    * Supplies the activity that owns the started task and both dialogs.
    */
   public final BrowseDrawerController host;
   /**
    * Selects the branch in onItemClick: 0 runs the task path, and any other value shows the
    * volume-creation dialogs.
    */
   public final byte mode;

   public CipherOptionClickListener(BrowseDrawerController host, BrowseGridView callback, byte mode) {
      this.mode = mode;
      this.host = host;
      this.callback = callback;
   }

   @Override
   public final void onItemClick(android.view.View view, int position) {
      switch(this.mode) {
      case 0: {
         boolean firstItem = position == 0;
         // Mode 0 ignores the clicked view and only tells position 0 apart from all other
         // positions.
         TaskRunner.startWaiting(this.host.activity, true, true, new ActionCallback3(this.host, firstItem, this.callback));
         return;
      }
      default:
         if(position == 0) {
            Activity activity = this.host.activity;
            BrowseGridView grid = this.callback;
            // The byte given to ElementBinder differs between the two dialogs: 0 here and 1 for
            // EncFS.
            ElementBinder binder = new ElementBinder(this, grid, (byte)0);
            Pattern pattern = GocryptFsExplorer.pattern;
            // default scrypt N scaled to the device tier
            int defaultN = DeviceInfo.isTopTierDevice() ? 262144 : DeviceInfo.isHighTierDevice() ? 131072 : DeviceInfo.isLowerMidTierDevice() ? 65536 : 32768;

            MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.gocryptfs), "", 0);
            dialog.setPositiveButton(R.string.ok);
            dialog.setCancelable(true);
            // OK does not close the dialog by itself, and the dialog object is passed on to
            // okListener together with the controls.
            dialog.dismissOnOk = false;
            dialog.startRow();
            dialog.addTextLabel(193, LocaleHelper.getString(R.string.algorithm) + ":   ");
            MiCombo algorithmCombo = dialog.addComboArray(R.string.algorithm, 0, new java.lang.Object[]{"AES-256-GCM", "XChaCha20-Poly1305"}, -2, false, null, false);
            dialog.currentRow = null;
            dialog.startRow();
            dialog.addTextLabel(191, LocaleHelper.getString(R.string.filename_encoding) + ":   ");
            MiCombo encodingCombo = dialog.addComboArray(R.string.filename_encoding, 0, new java.lang.Object[]{"Encrypted", "Plaintext"}, -2, false, null, false);
            dialog.currentRow = null;
            int chainedNameIv = R.string.chained_name_iv;
            // The chained name IV option starts checked for gocryptfs.
            CheckBox chainedNameBox = dialog.addCheckBox(chainedNameIv, LocaleHelper.getString(chainedNameIv), true, true, null, 0, -1);
            dialog.startRow();
            dialog.addTextLabel(199, "Entropy (Scrypt N):   ");
            ArrayList entries = new ArrayList<>();
            // Each value is 2 to the power (index + 10), so index 0 is 1024 and index 18 is
            // 268435456. The label prints that exponent, for example N=20 for 1048576.
            Integer[] scryptValues = new Integer[]{1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432, 67108864, 134217728, 268435456};
            int selectedIndex = 0;

            // The bound 19 equals the array length. selectedIndex stays 0 when defaultN is not
            // listed, but every tier default is: 262144 selects index 8 (N=18) and 32768 selects
            // index 5.
            for(int index = 0; index < 19; ++index) {
               Integer scryptValue = scryptValues[index];
               int intValue = scryptValue;
               selectedIndex = defaultN == intValue ? index : selectedIndex;
               // Multiplying by 1024L in long arithmetic avoids int overflow, since 268435456 *
               // 1024 is 2^38. The Integer itself is carried in the entry's object array as its
               // payload.
               entries.add(new ListEntry(index, null, "N=" + (index + 10), DisplayUtils.formatSizeDecimal(2, intValue * 1024L), new java.lang.Object[]{scryptValue}));
            }

            // The combo opens on the index matched to the tier default above.
            MiCombo entropyCombo = dialog.addComboList(R.string.iterations, selectedIndex, entries, -2);
            dialog.currentRow = null;
            dialog.addInputTo(R.string.enter_name, 16385, null, BaseDialog.fileNameFilters(), -1, -1, false, true);
            dialog.addPasswordInput(R.string.enter_key, null);
            dialog.addPasswordInput(R.string.reenter, null);
            // Caching of the hashed key starts unchecked.
            CheckBox cacheKeyBox = dialog.addCheckBoxResWithListener(R.string.cache_hashed_key, false, null);
            // The lambda captures the controls, so the listener reads their values when OK is
            // pressed rather than when the dialog is built.
            dialog.okListener = arg -> GocryptFsExplorer.okListener(activity, entropyCombo, algorithmCombo, encodingCombo, chainedNameBox, cacheKeyBox, grid, binder, dialog, arg);
            dialog.show();
         } else if(position == 1) {
            Activity activity = this.host.activity;
            BrowseGridView grid = this.callback;
            ElementBinder binder = new ElementBinder(this, grid, (byte)1);
            Pattern pattern = EncfsExplorer.pattern;
            // default key derivation iterations scaled to the device tier
            int defaultIterations;
            // Tiers are tested from highest down and the first match wins. If no tier test passes,
            // the default is 7000.
            if(DeviceInfo.isHighTierDevice()) {
               defaultIterations = 150000;
            } else if(DeviceInfo.isUpperMidTierDevice()) {
               defaultIterations = 100000;
            } else if(DeviceInfo.isMidTierDevice()) {
               defaultIterations = 70000;
            } else if(DeviceInfo.isLowerMidTierDevice()) {
               defaultIterations = 30000;
            } else if(DeviceInfo.isLowTierDevice()) {
               defaultIterations = 15000;
            } else {
               defaultIterations = 7000;
            }

            MessageDialog dialog = new MessageDialog(activity, LocaleHelper.getString(R.string.encfs), "", 0);
            dialog.setPositiveButton(R.string.ok);
            dialog.setCancelable(true);
            dialog.dismissOnOk = false;
            dialog.startRow();
            dialog.addTextLabel(193, LocaleHelper.getString(R.string.algorithm) + ":   AES 16 bytes block");
            dialog.currentRow = null;
            dialog.startRow();
            dialog.addTextLabel(198, LocaleHelper.getString(R.string.key_size) + ":   ");
            // Default index 2 selects a 256-bit key.
            MiCombo keySizeCombo = dialog.addComboArray(R.string.key_size, 2, new Integer[]{128, 192, 256}, DisplayUtils.size10 * 5, false, null, false);
            dialog.currentRow = null;
            dialog.startRow();
            dialog.addTextLabel(191, LocaleHelper.getString(R.string.filename_encoding) + ":   ");
            // BLOCK32 is preselected as the filename encoding.
            MiCombo encodingCombo = dialog.addComboArray(R.string.filename_encoding, 0, new java.lang.Object[]{"BLOCK32", "BLOCK", "STREAM"}, -2, false, null, false);
            dialog.currentRow = null;
            int externalIvChaining = R.string.external_iv_chaning;
            // External IV chaining starts unchecked, chained name IV starts unchecked, and allow
            // holes starts checked.
            CheckBox externalIvBox = dialog.addCheckBox(externalIvChaining, LocaleHelper.getString(externalIvChaining), false, false, null, 0, -1);
            int chainedNameIv = R.string.chained_name_iv;
            CheckBox chainedNameBox = dialog.addCheckBox(chainedNameIv, LocaleHelper.getString(chainedNameIv), false, true, null, 0, -1);
            int allowHoles = R.string.allow_holes;
            CheckBox allowHolesBox = dialog.addCheckBox(allowHoles, LocaleHelper.getString(allowHoles), true, true, null, 0, -1);
            dialog.startRow();
            StringBuilder builder = new StringBuilder();
            CheckBox uniqueIvBox = dialog.addCheckBox(R.string.unique_iv, builder.append(LocaleHelper.getString(R.string.unique_iv)).append("    ").toString(), true, true, null, 0, -2);
            int iterations = R.string.iterations;
            // The field accepts digits only, at most 6 characters, so the typed count can reach
            // 999999. It is prefilled with the tier default.
            MiEditText iterationsText = dialog.addInput(iterations, LocaleHelper.getString(iterations), true, 2, java.lang.String.valueOf(defaultIterations), new InputFilter[]{new InputFilter.LengthFilter(6)}, "0123456789", -1, -1, false, DisplayUtils.size10 * 8, null, true, true);
            dialog.currentRow = null;
            dialog.addInputTo(R.string.enter_name, 16385, null, BaseDialog.fileNameFilters(), -1, -1, false, true);
            dialog.addPasswordInput(R.string.enter_key, null);
            dialog.addPasswordInput(R.string.reenter, null);
            // The tier default is passed to EncFS okListener alongside the editable iterations
            // field.
            int iterationCount = defaultIterations;
            dialog.okListener = arg -> EncfsExplorer.okListener(activity, keySizeCombo, encodingCombo, externalIvBox, chainedNameBox, uniqueIvBox, allowHolesBox, iterationsText, iterationCount, grid, binder, dialog, arg);
            dialog.show();
         }
      }

   }
}
