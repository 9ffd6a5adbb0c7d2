package com.fenbemex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenbemex.beta.R;

import java.util.LinkedHashSet;
import java.util.Set;

import libs.AbstractBase;
import libs.ActionNames;
import libs.AppLogger;
import libs.StringUtils2;
import libs.ToastUtils;
import libs.VolumeRegistry;

/**
 * Downloads the link an intent carries (its data, or the http links in its shared text) into the
 * download folder, keeping both files on a name clash, then always finishes.
 */
public class DownloadActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Set urls = new LinkedHashSet();
            Uri data = intent.getData();
            if (data != null) {
                urls.add(data.toString());
            }
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (text != null) {
                for (String word : text.toString().split("\\s+")) {
                    if (word.startsWith("http://") || word.startsWith("https://")) {
                        urls.add(word);
                    }
                }
            }
            AppLogger.debugTagged("DOWNLOAD", "INTENT > " + intent);
            if (urls.isEmpty()) {
                ToastUtils.showError(R.string.failed);
            } else {
                AbstractBase.startDownload(1, urls, VolumeRegistry.getDownloadDir(), 0L, ActionNames.modeName(5), 0,
                        null, null, null);
            }
        } catch (Throwable e) {
            String err = StringUtils2.describeMessage(e);
            AppLogger.errorTagged("DOWNLOAD", err);
            ToastUtils.showError(err);
        }
        finish();
    }
}
