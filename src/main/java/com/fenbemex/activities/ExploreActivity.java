package com.fenbemex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fenbemex.AppImpl;
import com.fenbemex.beta.R;

import java.util.ArrayList;

import libs.CallerInfo;
import libs.DialogItemClickListener;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.OptionDialog;
import libs.StringUtils2;
import libs.ToastUtils;

/**
 * Folder picker that other apps open (the "Explore" component): lists the SD cards and USB drives
 * by their volume id, and answers with the picked volume's tree URI (DialogItemClickListener kind
 * 0). Closing the list without a pick cancels.
 */
public class ExploreActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList items = new ArrayList();
        for (Object o : AppImpl.volumeRegistry.volumeList) {
            CallerInfo volume = (CallerInfo) o;
            if ((volume.type == 3 || volume.type == 4) && !StringUtils2.isEmpty(volume.uuid)) {
                items.add(new ListEntry(items.size(), null, volume.label, volume.uuid, new Object[]{volume.path}));
            }
        }
        if (items.isEmpty()) {
            ToastUtils.show(R.string.no_item);
            finish();
            return;
        }
        OptionDialog dialog = new OptionDialog(this, LocaleHelper.getString(R.string.choose), null);
        dialog.setItems(items, new DialogItemClickListener(this, items, new Intent(), dialog, (byte) 0), false);
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}
